package stub.server;

final class GuideRoutes {

	private GuideRoutes() {
	}

	static void register() {
	}
}
