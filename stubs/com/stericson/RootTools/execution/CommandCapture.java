package com.stericson.RootTools.execution;

/** Stand-in for RootTools' captured shell command (stubs/): the command lines and their exit code. */
public class CommandCapture {
	final String[] command;
	int exitCode = -1;

	public CommandCapture(int id, String... command) {
		this.command = command;
	}

	public int getExitCode() {
		return exitCode;
	}
}
