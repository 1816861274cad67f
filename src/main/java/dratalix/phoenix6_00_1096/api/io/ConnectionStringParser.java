/*
 * Reads connection strings made of key=value pairs separated by ';' into Properties, and writes
 * Properties back in the same form. The constructor strips one outer pair of parentheses by moving
 * startPosition and the end index m_length. parse then calls scanPair repeatedly; each call runs a
 * character-driven machine of inner State objects that share position, keyStart, key and
 * valueBuffer, and returns how many characters it consumed. Keys are trimmed and lowercased.
 * Values may be plain, single- or double-quoted with a doubled quote as escape, or parenthesised
 * when enabled. getKey and getValue report only the pair read by the latest scanPair.
 */
package dratalix.phoenix6_00_1096.api.io;

import java.util.Enumeration;
import java.util.Properties;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.jdbc.CloudConnectionBase;

public class ConnectionStringParser
{
	private final String input;
	private int startPosition;
	/**
	 * Exclusive end index for scanning; once outer parentheses are stripped it points at the
	 * closing ')', so "(a=1)" gives startPosition 1 and m_length 4.
	 */
	private int m_length;
	/**
	 * Index of the current key's first character, set by StartState and read by
	 * KeyState.captureKey.
	 */
	private int keyStart;

	/**
	 * Each state is created once and reused by every scanPair call, which detects completion by
	 * identity with endState.
	 */
	private final State startState = new StartState();
	private final State keyState = new KeyState();
	private final State valueStartState = new ValueStartState();
	private final State valueState = new ValueState();
	private final State equalsState = new EqualsState();
	private final State singleQuotedState = new SingleQuotedState();
	private final State singleQuotedEndState = new SingleQuotedEndState();
	private final State doubleQuotedState = new DoubleQuotedState();
	private final State doubleQuotedEndState = new DoubleQuotedEndState();
	private final State parenthesisState = new ParenthesisState();
	private final State separatorState = new SeparatorState();
	private final State valueEndState = new ValueEndState();
	private final State endState = new EndState();
	/**
	 * Only the three-argument constructor can turn this on; parse uses the two-argument one, so
	 * parenthesised values stay off there.
	 */
	private final boolean parenthesesAllowed;

	private ConnectionStringParser.State state;
	/**
	 * Index of the character being handled; states use it for syntax error positions, and
	 * captureKey uses it as the key's end.
	 */
	private int position;
	private String key;
	private final StringBuilder valueBuffer;
	private final ErrorFactory errorFactory;

	public ConnectionStringParser(String connectionString, ErrorFactory errorFactory)
	{
		this(connectionString, errorFactory, false);
	}

	public ConnectionStringParser(String connectionString, ErrorFactory errorFactory, boolean parenthesesAllowed)
	{
		this.errorFactory = errorFactory;
		this.input = connectionString;
		this.m_length = connectionString.length();
		this.valueBuffer = new StringBuilder();
		this.parenthesesAllowed = parenthesesAllowed;
		int parenthesisOpenPosition = -1;
		int parenthesisClosePosition = -1;

		int index;
		char ch;
		// Skips leading spaces; only when the first non-space character is '(' does the search for
		// a closing ')' start.
		for (index = 0; index < this.m_length; ++index)
		{
			ch = this.input.charAt(index);
			if (ch == '(')
			{
				parenthesisOpenPosition = index;
				break;
			}

			if (!isWhiteSpace(ch))
				break;
		}

		if (parenthesisOpenPosition != -1)
		{
			// Scans backwards over trailing spaces and stops above the opening index, so the '('
			// itself can't count as the close.
			for (index = this.m_length - 1; index > parenthesisOpenPosition; --index)
			{
				ch = this.input.charAt(index);
				if (ch == ')')
				{
					parenthesisClosePosition = index;
					break;
				}

				if (!isWhiteSpace(ch))
					break;
			}

			// Without a ')' as the last non-space character, nothing is stripped and the whole
			// string is parsed.
			if (parenthesisClosePosition != -1)
			{
				this.startPosition = parenthesisOpenPosition + 1;
				this.m_length = parenthesisClosePosition;
			}
		}
	}

	public int getStartPosition()
	{
		return this.startPosition;
	}

	public int getLength()
	{
		return this.m_length;
	}

	/**
	 * Reads one pair starting at start and returns the characters consumed, including the ending
	 * ';'. For "a=1;b=2" from 0, 'a' starts the key, '=' captures key "a", '1' is buffered and ';'
	 * ends the pair at position 4, so 4 is returned.
	 */
	public int scanPair(int start)
	{
		this.key = "";
		this.valueBuffer.setLength(0);
		this.position = start;
		this.state = this.startState;

		do
		{
			// At the end index, finish() either ends the pair or throws without advancing, so the
			// loop never reads past m_length.
			if (this.position == this.m_length)
				this.state.finish();
			else
			{
				char value = this.input.charAt(this.position);
				this.state.handle(value);
				++this.position;
			}
		} while (this.state != this.endState);

		return this.position - start;
	}

	public String getKey()
	{
		return this.key;
	}

	public String getValue()
	{
		return ConnectionProperties.toValueString(valueBuffer);
	}

	/**
	 * Only the space character counts; tabs and line breaks are kept as ordinary characters.
	 */
	static boolean isWhiteSpace(char c)
	{
		switch (c)
		{
			case ' ':
				return true;
			default:
				return false;
		}
	}

	private void appendChar(char c)
	{
		this.valueBuffer.append(c);
	}

	/**
	 * Builds Properties from a whole string and drops pairs whose key or value comes out empty. A
	 * repeated key keeps its last value, and because keys are lowercased, "User" and "user"
	 * collide.
	 */
	public static Properties parse(String connectionString, ErrorFactory errorFactory)
	{
		Properties properties = new Properties();
		ConnectionStringParser parser = new ConnectionStringParser(connectionString, errorFactory);
		int position = parser.getStartPosition();
		int length = parser.getLength();
		String createMode = null;

		while (position < length)
		{
			int consumed = parser.scanPair(position);
			String key = parser.getKey();
			if (key.length() != 0)
			{
				String value = parser.getValue();
				if (value.length() != 0)
				{
					// A nested cloud connection string is parsed recursively only to read its
					// create mode. That mode is copied to "createmap" below when the outer
					// properties give none.
					if (key.equals("cloudconnectionstring"))
						createMode = CloudConnectionBase.getCreateMode(parse(value, errorFactory));

					properties.setProperty(key, value);
				}
			}

			// scanPair consumes at least one character whenever position is below length, so the
			// loop always advances.
			position += consumed;
		}

		if (!StringUtils.isEmpty(createMode) && StringUtils.isEmpty(CloudConnectionBase.getCreateMode(properties)))
			properties.put("createmap", createMode);

		return properties;
	}

	/**
	 * Writes each property with a non-empty name and value as name=value; in the enumeration order
	 * of the Properties object. Values that need it are double-quoted with inner '"' doubled, so
	 * a"b becomes "a""b".
	 */
	public static String toConnectionString(Properties properties)
	{
		StringBuilder builder = new StringBuilder();
		Enumeration names = properties.propertyNames();

		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			String value = properties.getProperty(name);
			if (name != null && name.length() > 0 && value != null && value.length() != 0)
			{
				builder.append(name);
				builder.append('=');
				if (needsQuoting(value))
				{
					builder.append('"');
					int length = value.length();

					for (int index = 0; index < length; ++index)
					{
						char ch = value.charAt(index);
						switch (ch)
						{
							case '"':
								builder.append("\"\"");
								break;
							default:
								builder.append(ch);
						}
					}

					builder.append('"');
				} else
					builder.append(value);

				builder.append(';');
			}
		}

		return builder.toString();
	}

	private static boolean needsQuoting(String value)
	{
		// Callers pass only non-empty values, so the first and last characters exist.
		int length = value.length();

		// Leading and trailing spaces of an unquoted value are dropped when it is parsed.
		if (isWhiteSpace(value.charAt(0)) || isWhiteSpace(value.charAt(length - 1)))
			return true;

		// A leading quote would open a quoted value, ';' would end the pair, and a single '=' is a
		// syntax error in an unquoted value, so any of these forces quoting.
		for (int index = 0; index < length; ++index)
			switch (value.charAt(index))
			{
				case '"':
				case '\'':
				case ';':
				case '=':
					return true;
			}

		return false;
	}

	/**
	 * Terminal state; scanPair stops as soon as it is set, so handle has nothing to do.
	 */
	class EndState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
		}
	}

	/**
	 * After a quoted or parenthesised value, only spaces may come before the ';'. End of input is
	 * accepted through the default finish.
	 */
	class ValueEndState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == ';')
				this.setState(endState);
			else if (ConnectionStringParser.isWhiteSpace(c))
				this.setState(valueEndState);
			else
				throw errorFactory.syntaxError(position);
		}
	}

	/**
	 * Entered right after a closing ')', with the same rules as ValueEndState.
	 */
	class SeparatorState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == ';')
				this.setState(endState);
			else if (ConnectionStringParser.isWhiteSpace(c))
				this.setState(valueEndState);
			else
				throw errorFactory.syntaxError(position);
		}
	}

	/**
	 * Copies every character, quotes and ';' included, up to the first ')' with no nesting;
	 * running out of input before it is a syntax error.
	 */
	class ParenthesisState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == ')')
				this.setState(separatorState);
			else
				appendChar(c);

		}

		@Override
		void finish()
		{
			throw errorFactory.syntaxError(position);
		}
	}

	/**
	 * A double quote has just closed. Another '"' is an escaped quote, so "a""b" yields a"b;
	 * anything else means the value has ended.
	 */
	class DoubleQuotedEndState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == '"')
			{
				appendChar(c);
				this.setState(doubleQuotedState);
			} else if (c == ';')
				this.setState(endState);
			else if (ConnectionStringParser.isWhiteSpace(c))
				this.setState(valueEndState);
			else
				throw errorFactory.syntaxError(position);
		}
	}

	/**
	 * Reaching the end of input inside the quotes is a syntax error.
	 */
	class DoubleQuotedState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == '"')
				this.setState(doubleQuotedEndState);
			else
				appendChar(c);
		}

		@Override
		void finish()
		{
			throw errorFactory.syntaxError(position);
		}
	}

	/**
	 * Same as DoubleQuotedEndState for single quotes: a doubled ' inside the quotes yields one '.
	 */
	class SingleQuotedEndState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == '\'')
			{
				appendChar(c);
				this.setState(singleQuotedState);
			} else if (c == ';')
				this.setState(endState);
			else if (ConnectionStringParser.isWhiteSpace(c))
				this.setState(valueEndState);
			else
				throw errorFactory.syntaxError(position);
		}
	}

	class SingleQuotedState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == '\'')
				this.setState(singleQuotedEndState);
			else
				appendChar(c);
		}

		@Override
		void finish()
		{
			throw errorFactory.syntaxError(position);
		}
	}

	/**
	 * Entered after an '=' inside an unquoted value, which must be doubled, so "k=a==b" yields
	 * value "a=b". The error position points back at the first '='.
	 */
	class EqualsState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c != '=')
				throw errorFactory.syntaxError(position - 1);
			else
			{
				appendChar(c);
				this.setState(valueState);
			}
		}

		@Override
		void finish()
		{
			throw errorFactory.syntaxError(position - 1);
		}
	}

	/**
	 * Quotes here are literal. Trailing spaces are trimmed when ';' or the end of input closes the
	 * value, and leading ones were already skipped by ValueStartState.
	 */
	class ValueState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == '=')
				this.setState(equalsState);
			else if (c == ';')
			{
				this.trimTrailingWhitespace();
				this.setState(endState);
			} else
				appendChar(c);

		}

		@Override
		void finish()
		{
			this.trimTrailingWhitespace();
			this.setState(endState);
		}

		private void trimTrailingWhitespace()
		{
			while (valueBuffer.length() > 0)
			{
				char last = valueBuffer.charAt(valueBuffer.length() - 1);
				if (!ConnectionStringParser.isWhiteSpace(last))
					break;

				valueBuffer.setLength(valueBuffer.length() - 1);
			}

		}
	}

	/**
	 * The first non-space character picks the value form; an immediate ';' gives an empty value,
	 * which parse drops.
	 */
	class ValueStartState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (ConnectionStringParser.isWhiteSpace(c))
				return;
			else if (c == '\'')
				this.setState(singleQuotedState);
			else if (c == '"')
				this.setState(doubleQuotedState);
			else if (c == '=')
				throw errorFactory.syntaxError(position);
			else if (c == ';')
				this.setState(endState);
			else if (parenthesesAllowed && c == '(')
				this.setState(parenthesisState);
			else
			{
				appendChar(c);
				this.setState(valueState);
			}
		}
	}

	/**
	 * Every character up to '=' belongs to the key, spaces, quotes and ';' included, so "a;b=1"
	 * gives key "a;b". Input that ends before '=' is a syntax error.
	 */
	class KeyState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == '=')
			{
				this.captureKey();
				this.setState(valueStartState);
			}
		}

		@Override
		void finish()
		{
			throw errorFactory.syntaxError(position);
		}

		/**
		 * The key runs from keyStart to the '=', with trailing spaces removed and letters
		 * lowercased in the default locale, so "  User Id =x" gives "user id". keyStart always
		 * holds a non-space character, so the trim keeps at least one.
		 */
		private void captureKey()
		{
			int keyLength = position - keyStart;

			while (ConnectionStringParser.isWhiteSpace(input.charAt(keyStart + keyLength - 1)))
				--keyLength;

			key = input.substring(keyStart, keyStart + keyLength).toLowerCase();
		}
	}

	/**
	 * Skips spaces and empty ';' separators before a key; a key can't start with '='.
	 */
	class StartState extends ConnectionStringParser.State
	{
		@Override
		void handle(char c)
		{
			if (c == ';' || ConnectionStringParser.isWhiteSpace(c))
				return;
			else if (c == '=')
				throw errorFactory.syntaxError(position);
			else
			{
				keyStart = position;
				this.setState(keyState);
			}
		}
	}

	/**
	 * The default finish ends the pair normally; states where input can't legally end override it
	 * to throw.
	 */
	abstract class State
	{
		State()
		{
		}

		abstract void handle(char c);

		void finish()
		{
			this.setState(endState);
		}

		void setState(ConnectionStringParser.State state)
		{
			ConnectionStringParser.this.state = state;
		}
	}
}
