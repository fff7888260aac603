/*
 * Creates the Trace folder under a temporary work directory and sets that directory in
 * GlobalSettings. It then writes two entries to the trace through LogInfo, closes the trace stream
 * and writes one entry to the daily log. Finally it expects exactly one UserInfoSA_ trace file and
 * one Sametime_*.log file in Trace.
 */
package com.ibm.sametime.userinfo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.stjavautils.utils.GlobalSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LogInfo's trace file and daily log under the work directory's Trace folder. */
class LogInfoTest {

	@TempDir
	Path workDir;

	@Test
	void writesTraceAndDailyLog() throws Exception {
		Files.createDirectories(workDir.resolve("Trace"));
		GlobalSettings.getInstance().setWorkDir(workDir.toString());

		LogInfo.initLogAndTrace(true);
		LogInfo.printInfo("first line");
		LogInfo.printException(new IllegalStateException("broken"), "while testing");
		// closeStream ends the trace before the file is read back; the writeToStLog call after it
		// goes to the separate daily log.
		LogInfo.closeStream();
		LogInfo.writeToStLog("daily entry");

		final File[] traces = workDir.resolve("Trace").toFile().listFiles((dir, name) -> name.startsWith("UserInfoSA_"));
		assertEquals(1, traces.length);
		final String trace = Files.readString(traces[0].toPath());
		assertTrue(trace.contains(" first line"), trace);
		assertTrue(trace.contains("while testing") && trace.contains(" broken") && trace.contains("IllegalStateException"), trace);

		final File[] logs = workDir.resolve("Trace").toFile().listFiles((dir, name) -> name.startsWith("Sametime_") && name.endsWith(".log"));
		assertEquals(1, logs.length);
		// The whole daily log must be one line: I, UserInfo, a tab, any text, then the entry. \R
		// matches a single line break of any kind, and matches requires the entire file to fit.
		assertTrue(Files.readString(logs[0].toPath()).matches("I UserInfo\t.* daily entry\\R"));
	}
}
