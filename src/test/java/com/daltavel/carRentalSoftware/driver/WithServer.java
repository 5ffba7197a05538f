package com.daltavel.carRentalSoftware.driver;

import org.junit.After;
import org.junit.Before;

import driverserver.DriverServer;

/** The server stand-in, fresh for each test, and the app's database closed after it. */
abstract class WithServer {

	protected DriverServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		TestSupport.closeDatabase();
	}
}
