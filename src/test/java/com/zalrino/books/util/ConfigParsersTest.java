/*
 * Writes small XML files with a Configs root into a temporary folder and checks that Util's three
 * parsers copy every attribute into the matching bean getter. A path to a file that does not exist
 * must give an empty list for each parser.
 */
package com.zalrino.books.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrino.books.AppHost;
import com.zalrino.books.beans.CatalogueButtonConfig;
import com.zalrino.books.beans.DialogButtonConfig;
import com.zalrino.books.beans.HotSpotConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three config files of a content package, read into their beans. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParsersTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	/**
	 * TemporaryFolder.newFile fails if the name already exists, so each name is used once per
	 * test. The folder is deleted after every test.
	 */
	private String write(String name, String elements) throws Exception {
		File f = dir.newFile(name);
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Configs>\n" + elements + "</Configs>\n")
				.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void everyElementIsReadWithAllItsFields() throws Exception {
		// The second element lists its attributes in reverse order, so a match shows parsing goes
		// by attribute name, not position.
		List<CatalogueButtonConfig> catalogue = Util.doParseCatalogueButtons(RuntimeEnvironment.getApplication(), write("c.xml",
				"<CatalogueButtonConfig id=\"1\" cX=\"100\" cY=\"120\" width=\"560\" height=\"60\" grade=\"1\" linkPagination=\"-1\" text=\"Unit 1 Hello!\"/>\n"
						+ "<CatalogueButtonConfig text=\"Let's talk\" linkPagination=\"4\" grade=\"2\" height=\"61\" width=\"520\" cY=\"200\" cX=\"140\" id=\"2\"/>\n"));
		assertEquals(2, catalogue.size());
		CatalogueButtonConfig c = catalogue.get(1);
		// The last field, type, is 0 even though the XML has no type attribute.
		assertEquals("2 140 200 520 61 2 4 Let's talk 0", c.getId() + " " + c.getcX() + " " + c.getcY() + " " + c.getWidth()
				+ " " + c.getHeight() + " " + c.getGrade() + " " + c.getLinkPagination() + " " + c.getText() + " " + c.getType());
		// A negative link (−1) and text with spaces and punctuation must come through unchanged.
		assertEquals("1 -1 Unit 1 Hello!", catalogue.get(0).getGrade() + " " + catalogue.get(0).getLinkPagination() + " "
				+ catalogue.get(0).getText());

		List<DialogButtonConfig> dialog = Util.doParseDialogButtons(RuntimeEnvironment.getApplication(), write("d.xml",
				"<DialogButtonConfig id=\"1\" cX=\"120\" cY=\"300\" width=\"220\" height=\"120\" soundFilePath=\"page002/s01.mp3\"/>\n"
						+ "<DialogButtonConfig id=\"2\" cX=\"420\" cY=\"620\" width=\"221\" height=\"122\" soundFilePath=\"page002/s02.mp3\"/>\n"
						+ "<DialogButtonConfig id=\"3\" cX=\"1\" cY=\"2\" width=\"3\" height=\"4\" soundFilePath=\"page002/s03.mp3\"/>\n"));
		assertEquals(3, dialog.size());
		DialogButtonConfig d = dialog.get(1);
		// Dialog buttons report type 1, also with no type attribute in the XML.
		assertEquals("2 420 620 221 122 page002/s02.mp3 1", d.getId() + " " + d.getcX() + " " + d.getcY() + " " + d.getWidth()
				+ " " + d.getHeight() + " " + d.getSoundFilePath() + " " + d.getType());
		// The third element is read too, so parsing does not stop after two.
		assertEquals("page002/s03.mp3", dialog.get(2).getSoundFilePath());

		// Hot spots use lowercase cx and cy, unlike the cX and cY of the other two files.
		List<HotSpotConfig> spots = Util.doParseHotSpots(RuntimeEnvironment.getApplication(), write("h.xml",
				"<HotSpotConfig id=\"1\" cx=\"100\" cy=\"200\" width=\"150\" height=\"151\" answerPath=\"sound/apple.mp3\"/>\n"
						+ "<HotSpotConfig id=\"2\" cx=\"400\" cy=\"210\" width=\"152\" height=\"153\" answerPath=\"sound/pear.mp3\"/>\n"));
		assertEquals(2, spots.size());
		HotSpotConfig h = spots.get(1);
		assertEquals("2 400 210 152 153 sound/pear.mp3", h.getId() + " " + h.getCx() + " " + h.getCy() + " " + h.getWidth()
				+ " " + h.getHeight() + " " + h.getAnswerPath());
		assertEquals("sound/apple.mp3", spots.get(0).getAnswerPath());
	}

	@Test
	public void missingFileGivesNoElements() throws Exception {
		// Neither the page009 folder nor the file exists. Each parser must return an empty list
		// rather than throw.
		String missing = new File(dir.getRoot(), "page009/none.xml").getPath();
		assertTrue(Util.doParseCatalogueButtons(RuntimeEnvironment.getApplication(), missing).isEmpty());
		assertTrue(Util.doParseDialogButtons(RuntimeEnvironment.getApplication(), missing).isEmpty());
		assertTrue(Util.doParseHotSpots(RuntimeEnvironment.getApplication(), missing).isEmpty());
	}
}
