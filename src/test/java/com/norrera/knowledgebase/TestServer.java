package com.norrera.knowledgebase;

import com.sun.net.httpserver.HttpServer;

import kbserver.WebServiceStub;

/** Runs the web service stand-in on port 80 of this machine, where stubs/hosts points the app. */
final class TestServer {

	private static HttpServer server;

	/** Starts a stand-in with fresh data, stopping the one before. */
	static synchronized void fresh() throws Exception {
		if (server != null) {
			server.stop(0);
		}
		server = WebServiceStub.start(80);
	}
}
