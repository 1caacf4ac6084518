package com.norveren.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * The start command: runs the app from WelcomeActivity with the server stand-in, one step per line
 * of the steps file (-Dsteps=FILE, default src/test/resources/steps/start.txt; -Ddata=FILE names
 * the stand-in's data file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start(System.getProperty("data"));
		try {
			AppDriver driver = new AppDriver(server, System.out);
			driver.runSteps(Files.readAllLines(Paths.get(System.getProperty("steps", "src/test/resources/steps/start.txt")),
					StandardCharsets.UTF_8));
		} finally {
			server.stop();
		}
	}
}
