/*
 * Turns MB-LAN source text into an AST. Each of the three static entry points builds a parser over
 * a fresh token stream, runs the rule for a whole program, an instruction list or one expression,
 * and then requires EOF. Every grammar rule is a private method that peeks at the lookahead with
 * isNext and advances with consume, both working on the token chain that starts at mToken.
 * Declarations are sent to the Environment as they are read. Every kind probed since the last
 * consume is collected in mExpectedKinds, which becomes the expected list of a ParseException.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.io.StringReader;
import java.util.LinkedList;

/**
 * Recursive-descent parser of MB-LAN over MbLanParserTokenManager, building the AST.
 *
 * <pre>
 * Program         ::= Declaration* InstructionList EOF
 * Declaration     ::= ("int" | "double" | "complex") IDENTIFIER ("," IDENTIFIER)* ";"
 * Instruction     ::= IDENTIFIER "=" Expression ";" | "break" ";" | "{" InstructionList "}"
 *                   | "if" "(" Expression ")" Instruction ["else" Instruction]
 * Expression      ::= Or ["?" Expression ":" Expression]
 * Or, And, Equality, Relational, Additive, Multiplicative: left-associative binary levels
 *                   ("||", "&amp;&amp;", "== !=", "&lt; &gt; &lt;= &gt;=", "+ -", "* / %") over Unary
 * Unary           ::= ("-" | "!") Unary | Power Power*           (juxtaposition is "*")
 * Power           ::= Postfix ["^" Exponent]                    (right-associative, ^2 is sqr)
 * Exponent        ::= ("-" | "!") Exponent | Power
 * Postfix         ::= Application (".re" | ".x" | ".im" | ".y")*
 * Application     ::= (UNARY_FUNCTION | "int" | "double") Application | Primary   (sin 2z = sin(2) z)
 * Primary         ::= literal | INT_POWER | IDENTIFIER ["[" Expression "]"] | "(" Expression ")"
 *                   | (BINARY_FUNCTION | "complex") "(" Expression "," Expression ")"
 *                   | "lyapstep" "(" IDENTIFIER "," Expression "," Expression ")"
 * </pre>
 *
 * As in a JavaCC-generated parser, the consumed tokens form a chain through Token.next, and a
 * syntax error is a ParseException with the last consumed token and the token kinds that were
 * expected at the next one.
 */
public class MbLanParser implements MbLanParserConstants {

    /**
     * Used only by declaration(); the AST nodes built here carry names such as first.image or
     * t.image, not Environment entries.
     */
    private final Environment mEnv;
    private final MbLanParserTokenManager mTokenManager;
    // the last consumed token; its next is the lookahead token
    private Token mToken = new Token();
    // bit k set: token kind k was tried at the lookahead token
    private long mExpectedKinds = 0;

    /**
     * Each parser reads one source string from its start; mToken begins as an empty token, so
     * nextToken fetches the first lookahead only when it is first needed.
     */
    private MbLanParser(Environment env, String source) {
        mEnv = env;
        mTokenManager = new MbLanParserTokenManager(new SimpleCharStream(new StringReader(source)));
    }

    /**
     * Parses an INIT section: variable declarations followed by instructions.
     */
    public static InstructionList parseProgram(Environment env, String source) throws ParseException {
        MbLanParser parser = new MbLanParser(env, source);
        // A type keyword cannot start an instruction, so declarations end at the first token that
        // is not int, double or complex. These three probes stay in the expected set if the next
        // step fails before any consume.
        while (parser.isNext(INT) || parser.isNext(DOUBLE) || parser.isNext(COMPLEX)) {
            parser.declaration();
        }
        InstructionList result = parser.instructionList();
        // Without this, text after the last instruction would be ignored. For "x = 1; }" the error
        // lists identifier, if, break, "{" and EOF as expected, because all of them were probed at
        // the "}".
        parser.consume(EOF);
        return result;
    }

    public static InstructionList parseInstructionList(Environment env, String source) throws ParseException {
        MbLanParser parser = new MbLanParser(env, source);
        InstructionList result = parser.instructionList();
        parser.consume(EOF);
        return result;
    }

    public static Expression parseExpression(Environment env, String source) throws ParseException {
        MbLanParser parser = new MbLanParser(env, source);
        Expression result = parser.expression();
        parser.consume(EOF);
        return result;
    }

    /* TOKENS */

    private Token nextToken() {
        // Tokens are fetched one at a time and kept linked, so peeking at the same lookahead again
        // reads no further input.
        if (mToken.next == null) {
            mToken.next = mTokenManager.getNextToken();
        }
        return mToken.next;
    }

    private boolean isNext(int kind) {
        // The probe is recorded even when it fails, so a later error can list every alternative
        // tried at this token. Java masks the shift count to six bits, so only kinds below 64 get
        // a bit of their own.
        mExpectedKinds |= 1L << kind;
        return nextToken().kind == kind;
    }

    private Token consume(int kind) throws ParseException {
        if (!isNext(kind)) {
            throw createParseException();
        }
        // Advance along the chain and drop the probes, since they were about the token just
        // consumed.
        mToken = mToken.next;
        mExpectedKinds = 0;
        return mToken;
    }

    private ParseException createParseException() {
        // One single-kind sequence is built per recorded bit, in ascending kind order. mToken is
        // the last consumed token, so the offending token is its next.
        int[][] expectedTokenSequences = new int[Long.bitCount(mExpectedKinds)][];
        int i = 0;
        for (int kind = 0; kind < tokenImage.length; kind++) {
            if ((mExpectedKinds & (1L << kind)) != 0) {
                expectedTokenSequences[i++] = new int[] {kind};
            }
        }
        return new ParseException(mToken, expectedTokenSequences, tokenImage);
    }

    /* DECLARATIONS AND INSTRUCTIONS */

    private void declaration() throws ParseException {
        // Consumes whichever type keyword the caller's isNext check found; its image is passed on
        // as the type name.
        Token typeToken = consume(mToken.next.kind);
        while (true) {
            Token idToken = consume(IDENTIFIER);
            // Each name is registered as soon as it is read, so "int a, b;" adds a and then b.
            mEnv.addParsedVariable(typeToken.image, idToken, new CodeCoordinates(idToken));
            if (!isNext(COMMA)) {
                break;
            }
            consume(COMMA);
        }
        consume(SEMICOLON);
    }

    private InstructionList instructionList() throws ParseException {
        LinkedList<Instruction> instructions = new LinkedList<>();
        // Stops at any token that cannot begin an instruction and leaves it for the caller, so an
        // empty list is valid and the closing "}" or the EOF is checked by the caller.
        while (isInstructionStart()) {
            instructions.add(instruction());
        }
        return new InstructionList(instructions);
    }

    private boolean isInstructionStart() {
        return isNext(IDENTIFIER) || isNext(IF) || isNext(BREAK) || isNext(OPEN_CURL);
    }

    private Instruction instruction() throws ParseException {
        // An if or else branch requires an instruction, so this check is needed there; when the
        // call comes from instructionList it has already passed and only repeats the probes.
        if (!isInstructionStart()) {
            throw createParseException();
        }
        Token first = mToken.next;
        CodeCoordinates coordinates = new CodeCoordinates(first);
        // The first token is consumed before the switch, so each case starts at the token after
        // it, and that token's kind selects the form.
        consume(first.kind);
        switch (first.kind) {
            case IDENTIFIER: {
                consume(ASSIGNMENT);
                Expression value = expression();
                consume(SEMICOLON);
                return new InstrAssignment(coordinates, first.image, value);
            }
            case IF: {
                consume(OPEN_PAR);
                Expression condition = expression();
                consume(CLOSE_PAR);
                Instruction thenInstruction = instruction();
                Instruction elseInstruction = null;
                // a dangling else belongs to the nearest if
                if (isNext(ELSE)) {
                    consume(ELSE);
                    elseInstruction = instruction();
                }
                return new InstrIf(coordinates, condition, thenInstruction, elseInstruction);
            }
            case BREAK:
                consume(SEMICOLON);
                return new InstrBreak(coordinates);
            // Only OPEN_CURL reaches this case; a braced block is itself returned as the
            // instruction.
            default: {
                InstructionList block = instructionList();
                consume(CLOSE_CURL);
                return block;
            }
        }
    }

    /* EXPRESSIONS */

    private Expression expression() throws ParseException {
        // Both branches recurse into expression(), so the conditional is right-associative: a ? b
        // : c ? d : e is a ? b : (c ? d : e). The node takes the position of the "?".
        Expression condition = binary(0);
        if (!isNext(QUESTION_MARK)) {
            return condition;
        }
        CodeCoordinates coordinates = new CodeCoordinates(consume(QUESTION_MARK));
        Expression exprTrue = expression();
        consume(COLON);
        Expression exprFalse = expression();
        return new ExprConditional(coordinates, condition, exprTrue, exprFalse);
    }

    // binary operator token kinds, loosest first
    private static final int[] BINARY_LEVELS = {OR, AND, EQUALITY_OPERATOR, RELATIONAL_OPERATOR, -1, MULTIPLICATIVE_OPERATOR};

    /**
     * Parses a left-associative chain of the binary operators of the given level; -1 stands for
     * "+" and "-".
     */
    private Expression binary(int level) throws ParseException {
        // Past the last entry of BINARY_LEVELS the chain falls through to unary, so a new level is
        // added by inserting its token kind at its precedence position.
        if (level == BINARY_LEVELS.length) {
            return unary();
        }
        int kind = BINARY_LEVELS[level];
        Expression result = binary(level + 1);
        // -1 marks the additive level because + and - are two token kinds. The loop makes chains
        // left-associative, so a - b - c builds (a - b) - c.
        while (kind == -1 ? isNext(PLUS) || isNext(MINUS) : isNext(kind)) {
            Token operator = consume(mToken.next.kind);
            result = new ExprOperation(new CodeCoordinates(operator), operator.image, result, binary(level + 1));
        }
        return result;
    }

    private Expression unary() throws ParseException {
        // A prefix - or ! takes a whole Unary, juxtaposition included, so -2z is -(2 * z) and !a b
        // negates a * b.
        if (isNext(MINUS) || isNext(EXCL_MARK)) {
            Token operator = consume(mToken.next.kind);
            return new ExprOperation(new CodeCoordinates(operator), operator.image, unary());
        }
        Expression result = power();
        // A factor directly after another means multiplication, so a b c gives (a * b) * c. Minus
        // never starts a factor, so a -b remains a subtraction at the additive level.
        while (isPowerStart()) {
            // The implicit "*" takes the position of the first token of the right factor.
            CodeCoordinates coordinates = new CodeCoordinates(mToken.next);
            result = new ExprOperation(coordinates, "*", result, power());
        }
        return result;
    }

    private boolean isPowerStart() {
        // This must list every token that can start an Application or a Primary; a kind missing
        // here would end a product early instead of multiplying.
        return isNext(INT_LITERAL) || isNext(DOUBLE_LITERAL) || isNext(COMPLEX_IM_LITERAL) || isNext(INT_POWER)
                || isNext(IDENTIFIER) || isNext(OPEN_PAR) || isNext(UNARY_FUNCTION) || isNext(BINARY_FUNCTION)
                || isNext(INT) || isNext(DOUBLE) || isNext(COMPLEX) || isNext(LYAPSTEP);
    }

    private Expression power() throws ParseException {
        Expression base = postfix();
        if (!isNext(DASH)) {
            return base;
        }
        CodeCoordinates coordinates = new CodeCoordinates(consume(DASH));
        // The exponent recurses through power(), so a^b^c is a^(b^c). The exponent takes no
        // juxtaposition, so a^2b is sqr(a) * b.
        Expression exponent = exponent();
        // Only an int literal 2 turns into sqr. a^2.0 and a^-2 stay pow, while a^(2) also becomes
        // sqr because parentheses return the inner node.
        if (exponent instanceof ExprConst && ((ExprConst) exponent).mData.dataType == DataType.INT
                && ((ExprConst) exponent).mData.intValue == 2) {
            return new ExprOperation(coordinates, "sqr", base);
        }
        return new ExprOperation(coordinates, "pow", base, exponent);
    }

    private Expression exponent() throws ParseException {
        // Lets a sign or ! follow the power operator, as in a^-1. The sign covers the rest of the
        // exponent, so a^-b^c is a^(-(b^c)).
        if (isNext(MINUS) || isNext(EXCL_MARK)) {
            Token operator = consume(mToken.next.kind);
            return new ExprOperation(new CodeCoordinates(operator), operator.image, exponent());
        }
        return power();
    }

    private Expression postfix() throws ParseException {
        // The suffixes are applied after application() has taken any prefix function, so sin z.re
        // is re(sin z).
        Expression result = application();
        while (true) {
            String id;
            // The suffixes are matched by raw kind number, so they depend on the token numbering.
            // Each suffix wraps the node built so far in a one-argument re or im, and a chain
            // applies left to right.
            if (isNext(46) || isNext(48)) {          // ".re", ".x"
                id = "re";
            } else if (isNext(47) || isNext(49)) {   // ".im", ".y"
                id = "im";
            } else {
                return result;
            }
            result = new ExprOperation(new CodeCoordinates(consume(mToken.next.kind)), id, result);
        }
    }

    private Expression application() throws ParseException {
        // A prefix function covers only the next Application, and postfix and power are applied
        // afterwards, so sin z^2 is sqr(sin z) and sin cos z is sin(cos z). int and double work
        // the same way, as operations named by the keyword's image.
        if (isNext(UNARY_FUNCTION) || isNext(INT) || isNext(DOUBLE)) {
            Token function = consume(mToken.next.kind);
            return new ExprOperation(new CodeCoordinates(function), function.image, application());
        }
        return primary();
    }

    private Expression primary() throws ParseException {
        // The lookahead is read before it is consumed, so its image and position describe the
        // literal or name itself.
        Token t = nextToken();
        CodeCoordinates coordinates = new CodeCoordinates(t);
        if (isNext(INT_LITERAL)) {
            consume(INT_LITERAL);
            return new ExprConst(coordinates, DataType.parseInt(t.image, t));
        } else if (isNext(DOUBLE_LITERAL)) {
            consume(DOUBLE_LITERAL);
            return new ExprConst(coordinates, DataType.parseDouble(t.image, t));
        } else if (isNext(COMPLEX_IM_LITERAL)) {
            consume(COMPLEX_IM_LITERAL);
            // The last character of the image is dropped, the rest is parsed as the imaginary
            // part, and the real part is zero.
            return new ExprConst(coordinates, 0.0, DataType.parseDouble(t.image.substring(0, t.image.length() - 1), t));
        } else if (isNext(INT_POWER)) {
            consume(INT_POWER);
            return ExprOperation.createIntPowerExpr(t);
        } else if (isNext(IDENTIFIER)) {
            consume(IDENTIFIER);
            if (!isNext(OPEN_BR)) {
                return new ExprVariable(coordinates, t.image);
            }
            consume(OPEN_BR);
            Expression index = expression();
            consume(CLOSE_BR);
            return ExprOperation.createArrayIndexExpr(t, index);
        } else if (isNext(OPEN_PAR)) {
            // No node wraps a parenthesised expression, so (e) yields the node of e itself.
            consume(OPEN_PAR);
            Expression result = expression();
            consume(CLOSE_PAR);
            return result;
        } else if (isNext(BINARY_FUNCTION) || isNext(COMPLEX)) {
            // consume(t.kind) takes whichever of the two kinds matched, so complex(re, im) becomes
            // a two-argument operation named by its keyword, like any binary function.
            consume(t.kind);
            consume(OPEN_PAR);
            Expression arg0 = expression();
            consume(COMMA);
            Expression arg1 = expression();
            consume(CLOSE_PAR);
            return new ExprOperation(coordinates, t.image, arg0, arg1);
        } else if (isNext(LYAPSTEP)) {
            consume(LYAPSTEP);
            consume(OPEN_PAR);
            // The first argument must be a bare identifier and is kept as a name, not parsed as an
            // expression.
            Token sequence = consume(IDENTIFIER);
            consume(COMMA);
            Expression zExpr = expression();
            consume(COMMA);
            Expression cExpr = expression();
            consume(CLOSE_PAR);
            return new ExprLyapstep(coordinates, sequence.image, zExpr, cExpr);
        }
        // Reached when no alternative matched. The error lists every kind probed at this token,
        // including the probes made by the calling levels.
        throw createParseException();
    }
}
