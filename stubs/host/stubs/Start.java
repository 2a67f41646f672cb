/*
 * The start command's entry (host part): runs Console under Robolectric, as a phone's launcher
 * would open the app. Arguments: NAME=VALUE extras for the launch intent, and
 * --installed PACKAGE to make another app look installed.
 */
package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

	public static void main(String[] args) {
		StringBuilder extras = new StringBuilder();
		StringBuilder installed = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--installed") && i + 1 < args.length) {
				installed.append(args[++i]).append('\n');
			} else if (args[i].contains("=")) {
				extras.append(args[i]).append('\n');
			}
		}
		System.setProperty("start.extras", extras.toString());
		System.setProperty("start.installed", installed.toString());
		Result result = JUnitCore.runClasses(Console.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
