/*
 * Integer kind codes for the MbLan lexer's tokens, plus display strings indexed by kind.
 * tokenImage[k] is the text shown for token kind k, so array order must match the constants; e.g.
 * IF = 17 maps to the quoted "if". Kinds 1 to 6 are whitespace and unnamed tokens with no
 * constants. Entries after UNKNOWN (45), the suffixes .re, .im, .x and .y at 46 to 49, also have
 * no named constant.
 */
package pl.y0.mandelbrotbrowser.mblan;

/**
 * Token literal values and constants.
 */

public interface MbLanParserConstants {int EOF = 0;
int INT_LITERAL = 7;
int DOUBLE_LITERAL = 8;
int EXPONENT = 9;
int COMPLEX_IM_LITERAL = 10;
int EQUALITY_OPERATOR = 11;
int RELATIONAL_OPERATOR = 12;
int MULTIPLICATIVE_OPERATOR = 13;
int INT = 14;
int DOUBLE = 15;
int COMPLEX = 16;
int IF = 17;
int ELSE = 18;
int BREAK = 19;
int LYAPSTEP = 20;
int UNARY_FUNCTION = 21;
int BINARY_FUNCTION = 22;
int IDENTIFIER = 23;
int INT_POWER = 24;
int LETTER = 25;
int DIGIT = 26;
int QUESTION_MARK = 27;
int EXCL_MARK = 28;
int DOT = 29;
int COMMA = 30;
int SEMICOLON = 31;
int COLON = 32;
int OPEN_PAR = 33;
int CLOSE_PAR = 34;
int OPEN_BR = 35;
int CLOSE_BR = 36;
int OPEN_CURL = 37;
int CLOSE_CURL = 38;
int ASSIGNMENT = 39;
int PLUS = 40;
int MINUS = 41;
int DASH = 42;
int OR = 43;
int AND = 44;
int UNKNOWN = 45;

/**
 * Lexical state number, not a token kind, though it shares the value 0 with EOF.
 */
int DEFAULT = 0;

String[] tokenImage = {
  "<EOF>",
  "\" \"",
  "\"\\t\"",
  "\"\\n\"",
  "\"\\r\"",
  "<token of kind 5>",
  "<token of kind 6>",
  "<INT_LITERAL>",
  "<DOUBLE_LITERAL>",
  "<EXPONENT>",
  "<COMPLEX_IM_LITERAL>",
  "<EQUALITY_OPERATOR>",
  "<RELATIONAL_OPERATOR>",
  "<MULTIPLICATIVE_OPERATOR>",
  "\"int\"",
  "\"double\"",
  "\"complex\"",
  "\"if\"",
  "\"else\"",
  "\"break\"",
  "\"lyapstep\"",
  "<UNARY_FUNCTION>",
  "<BINARY_FUNCTION>",
  "<IDENTIFIER>",
  "<INT_POWER>",
  "<LETTER>",
  "<DIGIT>",
  "\"?\"",
  "\"!\"",
  "\".\"",
  "\",\"",
  "\";\"",
  "\":\"",
  "\"(\"",
  "\")\"",
  "\"[\"",
  "\"]\"",
  "\"{\"",
  "\"}\"",
  "\"=\"",
  "\"+\"",
  "\"-\"",
  "\"^\"",
  "\"||\"",
  "\"&&\"",
  "<UNKNOWN>",
  "\".re\"",
  "\".im\"",
  "\".x\"",
  "\".y\"",
};

}
