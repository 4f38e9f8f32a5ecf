package jp.or.solnonia.common.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.license.activation.ActivationManager;
import jp.or.solnonia.common.system.license.activation.RegistrationFailedException;
import jp.or.solnonia.common.system.license.activation.SupportStoreMissingException;
import jp.or.solnonia.common.system.license.errors.BadPayloadException;
import jp.or.solnonia.common.system.license.errors.InvalidActivationInfoException;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.DataDirNode;

/** Issue 13: the refusal and expiry paths of the licence rules, called as the program calls them. */
class LicenceRulesTest {

	/** The fixed end of the trial that S4SApp.main and LicenseMenuAction hand to LicenseChecker. */
	private static final String TRIAL_END = "2026-01-30 00:00:00+0900";

	@BeforeAll
	static void setUp() throws Exception {
		// a fresh user folder below the given one, as AppHarness uses
		Path base = Paths.get(System.getProperty("user.home")).toAbsolutePath();
		Files.createDirectories(base);
		System.setProperty("user.home", Files.createTempDirectory(base, "user").toString());
		// The static block of S4SApp sets version, edition and devel mode; main sets the folders.
		Class.forName("com.solnonia.s4s.S4SApp");
		AppEnvironment.setAppDirName(".s4s");
		AppEnvironment.setSystemDirSuffix("system");
		new File(AppEnvironment.getSystemHome()).mkdirs();
	}

	@Test
	void expiredTrialIsRefusedAndItsLicensedItemsAreLeftOut() {
		// as checkTrialStatus leaves a trial past its end
		AppEnvironment.setLicenseType(FlagDecoder.getProtocolVersion());
		AppEnvironment.setTrialExpired(true);
		assertFalse(AppEnvironment.validateLicense((byte) 70));
		assertEquals(ErrorCodes.UPDATE_DENIED, FlagDecoder.getLastStatus());
		assertFalse(AppEnvironment.checkLicenseState(), "licensed menu items are still added");
	}

	@Test
	void decodeFlagsRefusesFlagsThatDoNotMatch() {
		assertFalse(FlagDecoder.decodeFlags((byte) 0x05, (byte) 0x06, false, false), "argument without bit 6");
		assertEquals(ErrorCodes.INVALID_FLAG, FlagDecoder.getLastStatus());
		assertFalse(FlagDecoder.decodeFlags((byte) 0x01, (byte) 70, false, false), "neither Pro nor trial");
		assertEquals(ErrorCodes.DENIED, FlagDecoder.getLastStatus());
		assertFalse(FlagDecoder.decodeFlags((byte) 0x05, (byte) 0x42, false, false), "trial where only Pro is allowed");
		assertEquals(ErrorCodes.NOT_PERMITTED, FlagDecoder.getLastStatus());
	}

	@Test
	void trialIsOverWhenTheLicenceFileIsMissingOrUnreadable() throws Exception {
		String docs = AppEnvironment.getSystemHome() + "docs/";
		String copyright = docs + "copyright.txt";
		LicenseChecker checker = new LicenseChecker();
		checker.setDateString(TRIAL_END);
		checker.setLicenseKey(copyright);
		CalendarDate end = CharTypes.parseDate(TRIAL_END);

		// no docs folder to keep the date in: the fixed end (earlier than first start + 21 days)
		assertEquals(end.getEpochMillis(), checker.getExpiryDate().getEpochMillis());

		new File(docs).mkdirs();
		assertEquals(end.getEpochMillis(), checker.getExpiryDate().getEpochMillis(), "licence file missing");
		assertTrue(new Date().after(end.getDate()), "the fixed trial end is not past");

		// a licence file whose time stamp was changed (written anew) gives no date: checkTrialStatus takes it as past
		FileHelper.writeFile(copyright, "copied");
		assertNull(checker.getExpiryDate());
	}

	@Test
	void warningCountsWholeDaysLeft() {
		// checkTrialStatus warns when daysBetween(end, now) <= 7
		long now = System.currentTimeMillis();
		long day = 86400000L;
		assertEquals(7, LicenseChecker.daysBetween(now + 8 * day - 1, now));
		assertEquals(8, LicenseChecker.daysBetween(now + 8 * day, now));
	}

	@Test
	void activationRefusesAMissingUnreadableOrMalformedSupportStore() throws Exception {
		// as S4SApp.postFrameClosingEvent and LicenseInfoDialog call it
		String spi = AppEnvironment.getSpiFilePath();
		ActivationManager activation = new ActivationManager();
		activation.reset(spi);
		assertThrows(SupportStoreMissingException.class, activation::verify);

		FileHelper.writeFile(spi, "not a support store");
		activation.reset(spi);
		assertThrows(RegistrationFailedException.class, activation::verify);

		writeSupportId(spi, "AAAA");
		activation.reset(spi);
		assertThrows(BadPayloadException.class, activation::verify, "a support id too short");

		writeSupportId(spi, "AAAAAAAAAAAAAAAAAAAAAAAA");
		activation.reset(spi);
		assertThrows(InvalidActivationInfoException.class, activation::verify, "a support id that is no activation code");
	}

	private static void writeSupportId(String path, String id) {
		Shell store = new Shell();
		store.setRoot(new DataDirNode("SupportInfo"));
		store.findDirectory("/SupportID");
		store.setValue("/SupportID", id);
		store.saveToFile(path);
	}
}
