package stub.server;

final class AccountRoutes {

	private AccountRoutes() {
	}

	static void register() {
	}
}
