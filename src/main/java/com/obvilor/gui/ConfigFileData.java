/*
 * Loads the drawing config file into a static table of sections once, when the class is first
 * used. readFile decodes the file bytes from ObvilorUtil as GB2312 and passes each trimmed line to
 * parseLine. parseLine starts a new section on a bracket line and adds key=value lines to the
 * current section, and the getValue methods look values up by section name with the brackets
 * included.
 */
package com.obvilor.gui;

import com.obvilor.util.ObvilorUtil;

import obvilor.system.common.FileOption;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public class ConfigFileData {
	/** Detailed Information, for any section */
	private static Hashtable<String, String> currentSection = new Hashtable<String, String>(0, (float) 1.0);

	/**
	 * Stores the complete details of all Sections<br>
	 * To access, supply the "Section" and "Parameter"<br>
	 * returns the detailed value <br>
	 */
	public static Hashtable<String, Hashtable> m_assort_table = new Hashtable<String, Hashtable>(0, (float) 1.0);

	boolean loaded = false;

	static {
		readFile();
	}

	/**
	 * Shows an error box and leaves the tables unchanged if no config file is available. Sections
	 * are added to m_assort_table without clearing it, so a later call replaces same-named
	 * sections and keeps the rest.
	 */
	public static void readFile() {
		FileOption eqdrawCfgFile = ObvilorUtil.getInstance().getEqdrawCfgFile();
		if(eqdrawCfgFile==null){
			JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(), "读取配置文件出错", "失败", JOptionPane.DEFAULT_OPTION);
			return;
		}
		ByteArrayInputStream fin=new ByteArrayInputStream(eqdrawCfgFile.getContent());
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "GB2312"));
			
			String line = new String();
			while ((line = reader.readLine()) != null) {
				parseLine(line.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Returns an empty string for an unknown section but null for an unknown parameter in a known
	 * section.
	 */
	public static String getValue(String section, String parameter) {
		Hashtable section_table = null;

		section_table = m_assort_table.get(section);
		if (section_table == null) {
			return "";
		}

		return (String) section_table.get(parameter);

	}

	public static Hashtable getValue(String section) {
		Hashtable section_table = null;
		section_table = m_assort_table.get(section);
		if (section_table == null) {
			return null;
		}
		return section_table;

	}

	/**
	 * Checks the line for pattern and stores it in the detailed structure.
	 */
	private static void parseLine(String line) {
		String primarySection;
		int stSec = 0;

		// Blank lines and lines opening with any of ! @ # $ % & * | are skipped as comments.
		if ((line.length() == 0) || (line.indexOf("!") == 0) || (line.indexOf("@") == 0) || (line.indexOf("#") == 0) || (line.indexOf("$") == 0) || (line.indexOf("%") == 0)
				|| (line.indexOf("&") == 0) || (line.indexOf("*") == 0) || (line.indexOf("|") == 0)) {
			// Do nothing.
		} else {
			// Check for primarySection
			if ((stSec = line.indexOf("[")) == 0) {
				// The whole line, brackets included, is the section key, and a repeated header
				// replaces the earlier section's table.
				primarySection = line;
				currentSection = new Hashtable<String, String>(0, (float) 100.0);
				m_assort_table.put(primarySection, currentSection);
			} else {
				// Check for parameter
				if ((stSec = line.indexOf("=")) > 0) {
					// Splits at the first equals sign, so name = a=b stores a=b under name. A line
					// starting with = is ignored, and lines before any header go into a table not
					// stored under any section.
					currentSection.put(line.substring(0, stSec).trim(), line.substring(stSec + 1, line.length()).trim());
				}
			}
		}
	}
}
