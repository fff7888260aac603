package com.ibm.sametime.userinfo.userinfobb;

import static com.ibm.sametime.userinfo.userinfobb.UserInfoNotesBBTest.write;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.userinfo.ServiceRun;

import org.junit.jupiter.api.Test;

/**
 * UserInfoNotesCustomBB: STUserInfoSA started as main starts it (child JVM) over two custom .nsf files
 * of the Domino stand-in, one with its own view, one with the default $Users, names taken unformatted.
 */
class UserInfoNotesCustomBBTest {

	@Test
	void answersFromCustomDatabases() throws Exception {
		try (ServiceRun run = new ServiceRun()) {
			// Both databases hold a document named dup with a different Department, so the set
			// query at the end can tell which database answered.
			write(run, "staff.nsf", "view ByName DisplayName", "document", "text DisplayName Lee, Ann", "text Department Sales",
					"document", "text DisplayName dup", "text Department Staff");
			write(run, "contractors.nsf", "view $Users FullName", "document", "text FullName zed", "text Department Outside",
					"picture Photo jpeg " + UserInfoNotesBBTest.JPG, "document", "text FullName dup", "text Department Contract");
			write(run, "UserInfoConfig.xml", """
					<UserInfo><ReadStConfigUpdates value="false"/>
					<BlackBoxConfiguration><BlackBox type="NOTES_CUSTOM_DB" name="com.ibm.sametime.userinfo.userinfobb.UserInfoNotesCustomBB"/></BlackBoxConfiguration>
					<Resources><Storage type="NOTES_CUSTOM_DB"><UseUnformattedNotesNames/>
						<StorageDetails DbName="staff.nsf" View="ByName"/><StorageDetails DbName="contractors.nsf"/>
						<Details><Detail Id="Dept" FieldName="Department" Type="text/plain"/><Detail Id="Photo" FieldName="Photo" Type="image/gif"/></Details>
					</Storage></Resources></UserInfo>""");
			run.startCommunity().startService();
			assertTrue(run.published());
			// The id holds a comma and a space; with UseUnformattedNotesNames it must match the
			// stored DisplayName and come back unchanged in the user element.
			final String ann = run.ask("operation=1&userid=Lee, Ann&field1=Dept");
			assertTrue(ann.contains("<user id =\"Lee, Ann\">") && ann.contains(">Sales</field>"), ann);
			final String zed = run.ask("operation=1&userid=zed&field1=Dept&field2=Photo");
			// Photo is configured as image/gif, yet the field comes back as image/jpeg, the type
			// stored with the picture; only operation 2 below reports the configured type.
			assertTrue(zed.contains(">Outside</field>") && zed.contains("<field name=\"Photo\" type=\"image/jpeg\">" + UserInfoNotesBBTest.JPG + "<"), zed);
			// Operation 3 with setid 0 asks for a whole set, and the value Staff shows that
			// staff.nsf, the first in the config, answered for dup.
			final String dup = run.ask("operation=3&userid=dup&setid=0");
			assertTrue(dup.contains(">Staff</field>"), "the first configured database wins: " + dup);
			final String types = run.ask("operation=2&setid=0");
			assertTrue(types.contains("<field name=\"Photo\" type=\"image/gif\" />"), "the configured type stays: " + types);
		}
	}
}
