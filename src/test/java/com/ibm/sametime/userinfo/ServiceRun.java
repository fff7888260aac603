/*
 * Brings up, per test, everything STUserInfoSA needs and tears it down in close: a temp copy of
 * the work directory, an in-memory LDAP server loaded from its people.ldif, the community server
 * running from its communityserver.conf, and the service itself in a child JVM. Free ports are
 * chosen at start and written into the copied files before anything reads them. The constructor,
 * then startCommunity, then startService must therefore run in that order. Helpers edit the copied
 * settings, wait for service 83 to be published and send it requests.
 */
package com.ibm.sametime.userinfo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lotus.sametime.communityserver.CommunityClient;
import com.lotus.sametime.communityserver.CommunityServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ldapserver.LdapServer;

/**
 * Shared test support: a copy of the shipped work directory (work) in a temp dir, UnboundID's
 * in-memory LDAP server loaded from its people.ldif, the community server stand-in with its
 * communityserver.conf, and STUserInfoSA started as main starts it, in a child JVM; all on free
 * loopback ports, which are written into the copied settings. Typical use:
 * <pre>
 * try (ServiceRun run = new ServiceRun()) {
 *     run.ini("USERINFO_STATISTICS_TRACE", "1").startCommunity().startService();
 *     assertTrue(run.published());
 *     run.ask("operation=2&amp;setid=1");
 * }
 * </pre>
 */
public class ServiceRun implements AutoCloseable {

	/**
	 * In milliseconds; used by published and by callers waiting for the service to exit.
	 */
	public static final long WAIT = 20000;

	/** The copied work directory. */
	public final Path dir;
	public final InMemoryDirectoryServer ldap;
	public CommunityServer community;
	public Process service;

	/** Copies the work directory and starts the LDAP server; UserInfoConfig.xml and communityserver.conf point at it. */
	public ServiceRun() throws Exception {
		dir = Files.createTempDirectory("userinfo");
		// Files.list is not recursive, so only top-level entries are copied, and a subdirectory
		// arrives as an empty directory.
		try (Stream<Path> files = Files.list(Path.of("work"))) {
			for (final Path file : files.collect(Collectors.toList())) {
				Files.copy(file, dir.resolve(file.getFileName()));
			}
		}
		// Port 0 makes the LDAP server pick a free port, which the two edits below write over the
		// fixed 1389 in the copied files.
		ldap = startLdap(file("people.ldif"));
		edit("UserInfoConfig.xml", "Port=\"1389\"", "Port=\"" + ldap.getListenPort() + "\"");
		edit("communityserver.conf", "Port=1389", "Port=" + ldap.getListenPort());
	}

	public static InMemoryDirectoryServer startLdap(final Path ldif) throws Exception {
		return LdapServer.start(0, ldif.toString(), 0, null, null, false);
	}

	public Path file(final String name) {
		return dir.resolve(name);
	}

	public String read(final String name) throws IOException {
		return Files.readString(file(name), StandardCharsets.UTF_8);
	}

	/** Replaces text in a file of the work directory; the text must be there. */
	public ServiceRun edit(final String name, final String from, final String to) throws IOException {
		final String text = read(name);
		// Failing here catches a settings file that no longer contains the expected text, which
		// would otherwise leave the edit undone without notice.
		assertTrue(text.contains(from), name + " lacks " + from);
		Files.writeString(file(name), text.replace(from, to), StandardCharsets.UTF_8);
		return this;
	}

	/** Sets KEY=VALUE in sametime.ini, in place of the key's line or added at the end. */
	public ServiceRun ini(final String key, final Object value) throws IOException {
		final List<String> lines = Files.readAllLines(file("sametime.ini"), StandardCharsets.UTF_8);
		// Every line for the key is removed, so a key present several times ends up once, at the
		// end.
		lines.removeIf(line -> line.startsWith(key + "="));
		lines.add(key + "=" + value);
		Files.write(file("sametime.ini"), lines, StandardCharsets.UTF_8);
		return this;
	}

	/** Starts the community server stand-in with communityserver.conf; sametime.ini points at it. */
	public ServiceRun startCommunity() throws IOException {
		// Port 0 again picks a free port. It goes into sametime.ini so the service finds this
		// server.
		community = new CommunityServer(0, file("communityserver.conf").toFile());
		community.start();
		return ini("COMMUNITY_SERVER_PORT", community.getPort());
	}

	/** Starts STUserInfoSA.main(workDir) in a child JVM; its output goes to sa.out in the work directory. */
	public ServiceRun startService() throws IOException {
		final String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// Only -cp and the work directory are passed. Output and errors both go to sa.out, which
		// stays readable until close deletes the directory.
		service = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath,
				"com.ibm.sametime.userinfo.sa.STUserInfoSA", dir.toString()).redirectErrorStream(true).redirectOutput(file("sa.out").toFile())
				.start();
		return this;
	}

	/** Whether the service publishes service 83 within the wait. */
	public boolean published() {
		// Polls every 100 ms for up to 20 s.
		return await(() -> community.isPublished(83), WAIT);
	}

	/** Sends a request on a channel of service 83 and returns the reply (or the close reason). */
	public String ask(final String request) throws IOException {
		return CommunityClient.request("127.0.0.1", community.getPort(), "", 83, 83, 1, request);
	}

	/** The client command's debug mode on the service's login. */
	public String debug(final String setting) throws IOException {
		return CommunityClient.debug("127.0.0.1", community.getPort(), "STUserInfoSA", setting);
	}

	/** The text of the first file in the work directory's trace folder whose name starts with the prefix, or "". */
	public String trace(final String prefix) throws IOException {
		// listFiles returns null when Trace is missing, which gives an empty string, and .lck
		// files are skipped. Which match counts as first depends on the directory listing order.
		final File[] files = file("Trace").toFile().listFiles((d, name) -> name.startsWith(prefix) && !name.endsWith(".lck"));
		return files == null || files.length == 0 ? "" : Files.readString(files[0].toPath(), StandardCharsets.UTF_8);
	}

	public static boolean await(final BooleanSupplier condition, final long millis) {
		final long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline, so a true result on the first check
		// returns at once, even with a zero wait.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait just as a timeout would.
				return false;
			}
		}
		return true;
	}

	/** Stops what was started and removes the work directory. */
	@Override
	public void close() throws Exception {
		if (service != null) {
			// Waiting for the forced stop lets the child release its files before the directory is
			// deleted.
			service.destroyForcibly().waitFor();
		}
		if (community != null) {
			community.stop();
		}
		ldap.shutDown(true);
		try (Stream<Path> files = Files.walk(dir)) {
			// Reverse order puts each file before its parent directory, so every directory is
			// already empty when it is deleted.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
