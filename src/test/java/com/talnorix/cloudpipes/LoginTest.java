package com.talnorix.cloudpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Logging in to Dropbox from the login screen main opens when no token is saved. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	File tokenFile;

	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		tokenFile = new File(Host.app().getFilesDir(), "token.txt");
		tokenFile.delete();
		Host.launch();
		assertTrue(Host.top() instanceof activitylogin);
	}

	/** Types into the two fields and presses Login; a request goes to dpservice through its alarm, set for now. */
	private void login(String email, String password) throws Exception {
		List<EditText> fields = Host.find(Host.top().getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(email);
		fields.get(1).setText(password);
		Host.click("Login");
		if (!password.isEmpty())
			Host.fireNextAlarm();
	}

	@Test
	public void loginSavesTheIssuedTokenAndReturnsToMain() throws Exception {
		login(Host.EMAIL, Host.PASSWORD); // "salt&pepper 9": "&" and " " are part of the value sent
		Host.waitFor(() -> Host.top() instanceof main);
		List<String> lines = Files.readAllLines(tokenFile.toPath());
		assertEquals(2, lines.size());
		assertEquals(lines.get(0), db._token);
		assertEquals(lines.get(1), db._tokensecret);
		assertFalse(db._loginrequired);
		assertTrue(Host.screen().contains("No pipes yet. Use the menu to add one."));
		// the app's requests carry the saved token: the Dropbox folder picker lists the root
		Host.write(Host.dropboxRoot, "notes.txt", "n");
		Host.menu("Settings");
		Host.answer(Host.item("Dropbox"));
		Host.click("Backup Location");
		Host.waitFor(() -> Host.screen().contains("notes.txt"));
	}

	@Test
	public void emptyFieldOrWrongPasswordKeepsTheLoginScreen() throws Exception {
		login(Host.EMAIL, "");
		assertTrue(Host.screen().contains("Please enter your email and password."));
		assertEquals(0, dpservice._totalqueitems); // no token request queued
		login(Host.EMAIL, "wrong password");
		Host.waitFor(() -> Host.screen().contains("Login failed. Check your email, password and connection."));
		Host.settle();
		assertTrue(Host.top() instanceof activitylogin);
		assertFalse(tokenFile.exists());
	}
}
