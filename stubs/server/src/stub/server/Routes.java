package stub.server;

/** Registers every area's paths with the stand-in server. */
final class Routes {

	private Routes() {
	}

	static void register() {
		HomeRoutes.register();
		GuideRoutes.register();
		AccountRoutes.register();
	}
}
