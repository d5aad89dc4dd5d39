package com.telriren.framework.util.readers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>Title:CSVReader</p>
 * <p>Description:A simple class for reading CSV files or Strings.</p>
 */
public class CSVReader {

	/**
	 * The BufferedReader from which we will be parsing lines from.
	 */
	private BufferedReader _reader;

	/**
	 * Resultant parsed data, which gets reused after each line. 
	 * This will be turned into an Array for use by the calling 
	 * client code.
	 */
	private List<String> _lastParsedLine;

	/**
	 * Constructs this instance with the passed in
	 * Reader and buffer size.
	 * 
	 * @param in
	 * 			The Reader for reading the CSV file.
	 * @param sz
	 * 			The buffer size of the wrapping BufferedReader.
	 */
	public CSVReader(Reader in, int sz) {
		this(new BufferedReader(in, sz));
	}

	/**
	 * Constructs this instance with the passed in
	 * Reader and default length. 
	 * 
	 * @param in
	 * 			The Reader for reading the CSV file.
	 */
	public CSVReader(Reader in) {
		this(new BufferedReader(in));
	}

	/**
	 * Constructs this instance with the passed in
	 * BufferedReader.
	 * 
	 * @param reader
	 * 			The BufferedReader for reading the CSV file.
	 */
	public CSVReader(BufferedReader reader) {
		_reader = reader;
	}
	
	/**
	 * Will get and parse the next line in the reader.
	 * 
	 * @return
	 * 			The String[] that represents the column data for 
	 * 			the parsed line or null if the end of the file was 
	 * 			reached.
	 * 
	 * @throws IOException
	 * 			If there was some error reading the next line.
	 */
	public synchronized String[] readLine() throws IOException {
		return parseLine(_reader.readLine());
	}
	
	public BufferedReader getBufferedReader() {
		return _reader;
	}

	/**
	 * The parsing algorithm.
	 * 
	 * @param line
	 * 			The line of String data.
	 * 
	 * @return
	 * 			The field values of the line, or null if the line is null.
	 * 
	 * @throws IOException
	 * 			Declared for callers; not thrown by the parsing itself.
	 */
	public synchronized String[] parseLine(String line) throws IOException {
		String[] parsedLine = null;

		if (line != null) { // line is null when EOF reached

			// Initialize/reset the List that holds
			// field values from the line we will parse.
			if (_lastParsedLine == null) {
				_lastParsedLine = new ArrayList<String>();
			} else {
				_lastParsedLine.clear();
			}

			// StringBuilder to hold field within the line.
			StringBuilder currentField = new StringBuilder();

			// Counter that we will initialize/reset for each
			// field of the line we are parsing.
			int quoteCount = 0;

			// The first char of the current field.
			char firstChar = ' ';

			// Initialized to comma as if there was a comma 
			// before the first field on the line.
			char prevChar = ',';

			// Convert the String to a character array for easier
			// parsing.
			char[] lineChars = new char[line.length()];
			line.getChars(0, line.length(), lineChars, 0);

			// Iterate over the chars of the line.
			// We will be parsing on commas with this 
			// switch statement.
			for (char c : lineChars) {

				switch (c) {

				///////////////////////
				// If is a quote.
				//////////////////////
				case '"':
					quoteCount++;
					currentField.append(c);
					break;

				///////////////////////
				// If is a comma.
				//////////////////////  					
				case ',':
					// If there were no quotes found in the current
					// field or the quote count is even, i.e.,
					// all opening quotes have closing quotes.
					if (quoteCount == 0 || quoteCount % 2 == 0) {
						if (firstChar != '"' || (firstChar == '"' && prevChar == '"')) {
							// If the firstChar of this field was a quote, put the 
							// value without the opening and closing quotes, each "" read as ", into 
							// the result list.
							if (firstChar == '"') {
								_lastParsedLine.add(currentField.toString().substring(1, currentField.length() - 1).replace("\"\"", "\""));
							} else {
								// field not in quotes, so just add the value to result List
								_lastParsedLine.add(currentField.toString());
							}

							// Reset everything for the next field.
							currentField.setLength(0);
							quoteCount = 0;
							firstChar = ' ';
						}
						// else the comma is skipped: a quoted field not yet closed by a quote
					} else {
						currentField.append(c); // There is a case for a comma inside quotes
					}
					break;

					///////////////////////
					// Any other character.
					//////////////////////
				default:
					currentField.append(c);
				}

				// If the currentField length is 1, then this is the
				// first char of this field, so remember it for later. 
				if (currentField.length() == 1) {
					firstChar = c;
				}

				// Track the previous character to know if there is an escaped quote, ""
				prevChar = c;
			}

			// Handle any last field on the line. A lone quote has no closing one to drop, so it
			// is kept as it is.
			if (firstChar == '"' && currentField.length() > 1) {
				// If the firstChar of this field was a quote, put the 
				// value without the opening and closing quotes, each "" read as ", into 
				// the result list.
				_lastParsedLine.add(currentField.toString().substring(1, currentField.length() - 1).replace("\"\"", "\""));
			} else {
				// field not in quotes, so just add the value to result List
				_lastParsedLine.add(currentField.toString());
			}

			parsedLine = _lastParsedLine.toArray(new String[0]);

		}

		return parsedLine;
	}
	
	/**
	 * Will close this reader, possibly throwing an IOException.
	 * 
	 * @throws IOException
	 * 			If closing the underlying reader fails.
	 */
	public void close() throws IOException {
		if (_reader != null) {
			_reader.close();
		}
	}
} // end CSVReader class
