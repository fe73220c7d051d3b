package com.stericson.RootTools.execution;

import com.stericson.RootTools.RootTools;

import java.util.regex.Matcher;

/** Stand-in for a root shell on the device (stubs/): runs each command with sh, absolute paths inside the device folder. */
public class Shell {

	public CommandCapture add(CommandCapture command) throws Exception {
		String root = Matcher.quoteReplacement(RootTools.device("").getAbsolutePath());
		for (String line : command.command) {
			Process process = new ProcessBuilder("sh", "-c", line.replaceAll("(^|\\s)/", "$1" + root + "/")).inheritIO().start();
			command.exitCode = process.waitFor();
		}
		return command;
	}
}
