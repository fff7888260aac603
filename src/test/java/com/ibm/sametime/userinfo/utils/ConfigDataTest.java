/*
 * Writes a UserInfoConfig.xml into a JUnit temporary directory, sets that directory as the work
 * directory in GlobalSettings and only then calls ConfigData.init, which reads the file from
 * there. The assertions read back the number of black boxes and their instance limits, the update
 * flag, the storage resources and details, and the sets. All of it goes through ConfigData's
 * static methods after the single init call.
 */
package com.ibm.sametime.userinfo.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.sametime.stjavautils.utils.GlobalSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConfigData reading a UserInfoConfig.xml from the work directory. */
class ConfigDataTest {

	@TempDir
	Path workDir;

	@Test
	void readsBlackBoxesStoragesSetsAndSetZero() throws Exception {
		Files.writeString(workDir.resolve("UserInfoConfig.xml"), String.join("\n",
				"<UserInfo><ReadStConfigUpdates value=\"false\"/>",
				" <BlackBoxConfiguration>",
				"  <BlackBox type=\"LDAP\" name=\"com.ibm.sametime.userinfo.userinfobb.UserInfoLdapBB\" MaxInstances=\"4\"/>",
				"  <BlackBox type=\"NOTES\" name=\"com.ibm.sametime.userinfo.userinfobb.UserInfoNotesBB\"/>",
				" </BlackBoxConfiguration>",
				" <Storage type=\"LDAP\">",
				"  <StorageDetails HostName=\"localhost\" Port=\"389\" BaseDN=\"dc=example,dc=com\" SearchFilter=\"(uid=%s)\"/>",
				"  <StorageDetails HostName=\"\" Port=\"389\"/>",
				"  <Details><Detail Id=\"LastName\" FieldName=\"sn\" Type=\"text/plain\"/>",
				"  <Detail Id=\"Name\" FieldName=\"givenName,sn\" Type=\"text/plain\" DisplaySeparator=\" \"/></Details>",
				" </Storage>",
				" <Storage type=\"NOTES\"><StorageDetails DbName=\"names.nsf\"/>",
				"  <Details><Detail Id=\"Title\" FieldName=\"JobTitle\" Type=\"text/plain\"/></Details>",
				" </Storage>",
				" <Set SetId=\"1\" params=\"Name,Title\"/>",
				"</UserInfo>"));
		GlobalSettings.getInstance().setWorkDir(workDir.toString());
		ConfigData.init();

		assertEquals(2, ConfigData.getNumOfBlackBoxes());
		// The LDAP box sets MaxInstances to 4; the NOTES box sets none and reads 3, the value
		// ConfigData gives when the attribute is missing.
		assertEquals(4, ConfigData.getMaxBBInstancesNum(0));
		assertEquals(3, ConfigData.getMaxBBInstancesNum(1));
		assertFalse(ConfigData.isConfigUpdatesRead());

		final StorageDetails ldap = ConfigData.getStorageDetails("LDAP");
		// Only the StorageDetails with HostName localhost becomes a resource; the second one has
		// an empty HostName and is dropped.
		assertEquals(Arrays.asList("localhost"), ldap.getResourcesList(), "a host without a name is not kept");
		// DisplaySeparator is kept exactly as written, a single space, for the detail whose
		// FieldName lists givenName,sn.
		assertEquals(" ", ldap.getAvailDetails("Name").getSeparator());
		// The StorageDetails of names.nsf names no View, so View reads as $Users.
		assertEquals("$Users", ConfigData.getStorageDetails("NOTES").getSpecificDetailsObj("names.nsf").getRepositoryValue("View"));

		assertArrayEquals(new String[] {"Name", "Title"}, ConfigData.getSet(1));
		// Set 0 is not in the file; it holds the Detail ids of every storage and is compared as a
		// set, since its order is not asserted. LastName contains Name, and both must still
		// appear.
		final Set<String> setZero = new HashSet<String>(Arrays.asList(ConfigData.getSet(0)));
		assertEquals(new HashSet<String>(Arrays.asList("LastName", "Name", "Title")), setZero,
				"set 0 lists every detail, also one whose id is part of another's");
	}
}
