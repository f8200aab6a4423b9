/*
 * Turns the characters of a SimpleCharStream into Token objects for the MbLan parser, one token
 * per getNextToken call. Fixed spellings (punctuation, the words of kinds 14–20 and the
 * '.'-prefixed kinds 46–49) are tried first by the chain jjMoveStringLiteralDfa0_0 through
 * jjMoveStringLiteralDfa7_0, which carries the still-possible kinds as a bit set. When that chain
 * can no longer decide, it hands over to the state machine in jjMoveNfa_0, which handles numbers,
 * names, comments, comparison and multiplicative operators, and the kind 21 and 22 words. Both
 * stages write the best match so far into the shared fields jjmatchedKind and jjmatchedPos.
 * getNextToken then backs the stream up to the end of that match and builds the token through
 * jjFillToken. Scanner state (curChar, the two-halved jjstateSet and the jjrounds stamps) lives in
 * instance fields, so an instance scans one stream at a time, and ReInit resets it for another.
 */
package pl.y0.mandelbrotbrowser.mblan;

import java.io.PrintStream;

/**
 * Kind numbers used throughout are indexes into jjstrLiteralImages and bit positions in jjtoToken
 * and jjtoSkip. Inside jjMoveNfa_0, when several kinds end at the same position, the lowest number
 * wins; across positions, the longest match wins.
 */
@SuppressWarnings("all")
public class MbLanParserTokenManager implements MbLanParserConstants {
    public PrintStream debugStream = System.out;

    public void setDebugStream(PrintStream ds) {
        debugStream = ds;
    }

    /**
     * Called when the literal chain gives up after consuming characters up to index pos with the
     * candidate bits in active0. It records what the consumed prefix counts as, by setting
     * jjmatchedKind and jjmatchedPos. It then returns the NFA state from which jjMoveNfa_0 should
     * continue, or -1 when nothing can continue. A returned -1 makes jjMoveNfa_0 start from a
     * state no case handles, so the run ends after one round.
     */
    private final int jjStopStringLiteralDfa_0(int pos, long active0) {

        switch (pos) {
            case 0:
                if ((active0 & 0x8010000000L) != 0L)
                    return 0;
                // At position 0 only one letter has been read, so a live keyword bit means that
                // letter is also a one-letter name: kind 23 is recorded. The NFA restarts from a
                // state that both extends names and keeps alive the kind 21 and 22 words that
                // share the letter. For example, bit 20 leads to state 14, whose transition on 111
                // goes on to state 13.
                if ((active0 & 0x100000L) != 0L) {
                    jjmatchedKind  = 23;
                    return 14;
                }
                if ((active0 & 0x8000L) != 0L) {
                    jjmatchedKind = 23;
                    return 20;
                }
                if ((active0 & 0x80000L) != 0L) {
                    jjmatchedKind = 23;
                    return 146;
                }
                if ((active0 & 0x10000L) != 0L) {
                    jjmatchedKind = 23;
                    return 57;
                }
                if ((active0 & 0x40000L) != 0L) {
                    jjmatchedKind = 23;
                    return 17;
                }
                // Bits 29 and 46–49 all begin with '.', which is character 46. State 147 lets a
                // following digit continue as a fraction such as ".5". No kind is set here because
                // jjMoveStringLiteralDfa0_0 already stored kind 29 before reading on.
                if ((active0 & 0x3c00020000000L) != 0L) {
                    return 147;
                }
                if ((active0 & 0x24000L) != 0L) {
                    jjmatchedKind = 23;
                    return 44;
                }
                return -1;
            // From position 1 on, a bit for a keyword whose whole length is pos + 1 returns 146
            // without touching jjmatchedKind, because jjStartNfaWithStates_0 already recorded that
            // keyword. Any other live bit means the text is only a keyword prefix, so it is
            // recorded as name kind 23 ending at pos. For example, bit 17 finishes at pos 1 and
            // bit 14 at pos 2.
            case 1:
                if ((active0 & 0x20000L) != 0L) {
                    return 146;
                }
                if ((active0 & 0x1c4000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 1;
                    return 146;
                }
                // Bit 16 continues in state 59 rather than 146, so the NFA can still finish the
                // kind 21 words that share these first two letters: state 59 accepts 115 for kind
                // 21 and leads on through states 62 and 58.
                if ((active0 & 0x10000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 1;
                    return 59;
                }
                // Likewise, bit 15 continues in state 19, which accepts 116 as kind 22 besides
                // extending a name.
                if ((active0 & 0x8000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 1;
                    return 19;
                }
                return -1;
            case 2:
                if ((active0 & 0x4000L) != 0L) {
                    return 146;
                }
                if ((active0 & 0x1d8000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 2;
                    return 146;
                }
                return -1;
            case 3:
                if ((active0 & 0x40000L) != 0L) {
                    return 146;
                }
                if ((active0 & 0x198000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 3;
                    return 146;
                }
                return -1;
            case 4:
                if ((active0 & 0x80000L) != 0L) {
                    return 146;
                }
                if ((active0 & 0x118000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 4;
                    return 146;
                }
                return -1;
            case 5:
                if ((active0 & 0x8000L) != 0L) {
                    return 146;
                }
                if ((active0 & 0x110000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 5;
                    return 146;
                }
                return -1;
            case 6:
                if ((active0 & 0x10000L) != 0L) {
                    return 146;
                }
                if ((active0 & 0x100000L) != 0L) {
                    jjmatchedKind = 23;
                    jjmatchedPos = 6;
                    return 146;
                }
                return -1;
            default :
                return -1;
        }
    }

    /**
     * Turns the literal chain's give-up point into an NFA run. The prefix ending at pos is
     * classified by jjStopStringLiteralDfa_0, and the character already in curChar is scanned as
     * position pos + 1 from the state it returns.
     */
    private final int jjStartNfa_0(int pos, long active0) {
        return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0), pos + 1);
    }

    /**
     * Records a finished fixed-spelling match ending at pos and returns pos + 1, the number of
     * characters consumed, without reading ahead. It is used where no longer token can begin with
     * the same text, such as '(' or "&&".
     */
    private int jjStopAtPos(int pos, int kind) {
        jjmatchedKind = kind;
        jjmatchedPos = pos;
        return pos + 1;
    }

    /**
     * Dispatches on the first character of a token, already in curChar. Single-character
     * punctuation finishes at once. A character that may start a longer fixed spelling passes a
     * bit set of candidate kinds to jjMoveStringLiteralDfa1_0, where bit k stands for kind k.
     * Every other character goes straight to the NFA at start state 1 and position 0.
     */
    private int jjMoveStringLiteralDfa0_0() {
        switch (curChar) {
            // '!' (33) and '=' (61) record kinds 28 and 39, then try NFA state 0. That state
            // upgrades the match to kind 11 when the next character is 61, so "==" becomes one
            // token ending at position 1 instead of two kind 39 tokens.
            case 33:
                return jjStartNfaWithStates_0(0, 28, 0);
            // '&' has no one-character kind, so only bit 44 is live. A lone '&' followed by
            // anything else leaves jjmatchedKind unset at position 0, and getNextToken then turns
            // it into the fallback kind 45. The same holds for '|' with bit 43.
            case 38:
                return jjMoveStringLiteralDfa1_0(0x100000000000L);
            case 40:
                return jjStopAtPos(0, 33);
            case 41:
                return jjStopAtPos(0, 34);
            case 43:
                return jjStopAtPos(0, 40);
            case 44:
                return jjStopAtPos(0, 30);
            case 45:
                return jjStopAtPos(0, 41);
            // Kind 29 is stored before reading on, so a lone '.' still yields kind 29 when neither
            // a suffix letter nor a digit follows.
            case 46:
                jjmatchedKind = 29;
                return jjMoveStringLiteralDfa1_0(0x3c00000000000L);
            case 58:
                return jjStopAtPos(0, 32);
            case 59:
                return jjStopAtPos(0, 31);
            case 61:
                return jjStartNfaWithStates_0(0, 39, 0);
            case 63:
                return jjStopAtPos(0, 27);
            case 91:
                return jjStopAtPos(0, 35);
            case 93:
                return jjStopAtPos(0, 36);
            case 94:
                return jjStopAtPos(0, 42);
            // Each of these letters begins at least one keyword: 98 begins bit 19, 99 bit 16, 100
            // bit 15, 101 bit 18, 105 bits 14 and 17, and 108 bit 20. Only those bits travel down
            // the chain.
            case 98:
                return jjMoveStringLiteralDfa1_0(0x80000L);
            case 99:
                return jjMoveStringLiteralDfa1_0(0x10000L);
            case 100:
                return jjMoveStringLiteralDfa1_0(0x8000L);
            case 101:
                return jjMoveStringLiteralDfa1_0(0x40000L);
            case 105:
                return jjMoveStringLiteralDfa1_0(0x24000L);
            case 108:
                return jjMoveStringLiteralDfa1_0(0x100000L);
            case 123:
                return jjStopAtPos(0, 37);
            case 124:
                return jjMoveStringLiteralDfa1_0(0x80000000000L);
            case 125:
                return jjStopAtPos(0, 38);
            // Digits, other letters, '/', '<', '>', '%', '*' and anything unlisted are left to the
            // NFA's start state 1.
            default :
                return jjMoveNfa_0(1, 0);
        }
    }

    /**
     * Reads the second character and keeps only the candidates that character can continue. A kind
     * ending here is confirmed through jjStopAtPos or jjStartNfaWithStates_0. Otherwise the
     * candidate bits this character asks for go to jjMoveStringLiteralDfa2_0, which intersects
     * them with the ones still alive.
     */
    private int jjMoveStringLiteralDfa1_0(long active0) {
        try {
            curChar = input_stream.readChar();
        } catch(java.io.IOException e) {
            jjStopStringLiteralDfa_0(0, active0);
            return 1;
        }

        switch (curChar)
        {
            case 38:
                if ((active0 & 0x100000000000L) != 0L)
                    return jjStopAtPos(1, 44);
                break;
            case 102:
                // After 105 then 102, kind 17 is recorded at position 1 and the NFA continues from
                // state 146, so further letters or digits turn the text into a name. For example,
                // "iff" ends as kind 23 at position 2, while "if" followed by a space stays kind
                // 17.
                if ((active0 & 0x20000L) != 0L)
                    return jjStartNfaWithStates_0(1, 17, 146);
                break;
            // Character 105 serves only the '.' kinds here: bit 47 is requested, and the
            // intersection in jjMoveStringLiteralDfa2_0 drops it unless the token began with '.'.
            // For "ii" the result is zero, so control passes to the NFA with the old bits 14 and
            // 17, and the text becomes a name.
            case 105:
                return jjMoveStringLiteralDfa2_0(active0, 0x800000000000L);
            case 108:
                return jjMoveStringLiteralDfa2_0(active0, 0x40000L);
            case 110:
                return jjMoveStringLiteralDfa2_0(active0, 0x4000L);
            case 111:
                return jjMoveStringLiteralDfa2_0(active0, 0x18000L);
            case 114:
                // 114 is shared by bit 46 (after '.') and bit 19 (after 98). Because
                // jjMoveStringLiteralDfa2_0 intersects with the bits already alive, only the
                // spelling actually begun survives.
                return jjMoveStringLiteralDfa2_0(active0, 0x400000080000L);
            case 120:
                if ((active0 & 0x1000000000000L) != 0L)
                    return jjStopAtPos(1, 48);
                break;
            // 121 finishes bit 49 at once when the token began with '.'. Otherwise the only other
            // candidate, bit 20, carries on.
            case 121:
                if ((active0 & 0x2000000000000L) != 0L)
                    return jjStopAtPos(1, 49);
                return jjMoveStringLiteralDfa2_0(active0, 0x100000L);
            case 124:
                if ((active0 & 0x80000000000L) != 0L)
                    return jjStopAtPos(1, 43);
                break;
            default :
                break;
        }
        // No candidate continues with this character. The prefix result for position 0 is
        // recorded, and the NFA judges the current character as position 1.
        return jjStartNfa_0(0, active0);
    }

    /**
     * Third-character step. old0 holds the candidates alive before the second character, and
     * active0 holds those the second character requested.
     */
    private int jjMoveStringLiteralDfa2_0(long old0, long active0) {
        // An empty intersection means the second character broke every candidate. The NFA resumes
        // at position 1 using the old set, so the prefix is classified as it stood after one
        // character.
        if (((active0 &= old0)) == 0L)
            return jjStartNfa_0(0, old0);
        try {
            curChar = input_stream.readChar();
        } catch(java.io.IOException e) {
            jjStopStringLiteralDfa_0(1, active0);
            return 2;
        }

        switch (curChar)
        {
            case 97:
                return jjMoveStringLiteralDfa3_0(active0, 0x100000L);
            // Bit 46 is checked first, so ".re" ends here with kind 46. Otherwise 101 continues
            // bit 19 as its third character.
            case 101:
                if ((active0 & 0x400000000000L) != 0L)
                    return jjStopAtPos(2, 46);
                return jjMoveStringLiteralDfa3_0(active0, 0x80000L);
            case 109:
                if ((active0 & 0x800000000000L) != 0L)
                    return jjStopAtPos(2, 47);
                return jjMoveStringLiteralDfa3_0(active0, 0x10000L);
            case 115:
                return jjMoveStringLiteralDfa3_0(active0, 0x40000L);
            // Third character 116 completes kind 14 at position 2. State 146 then lets a following
            // letter or digit override it with a longer name.
            case 116:
                if ((active0 & 0x4000L) != 0L)
                    return jjStartNfaWithStates_0(2, 14, 146);
                break;
            case 117:
                return jjMoveStringLiteralDfa3_0(active0, 0x8000L);
            default :
                break;
        }
        // No candidate takes this third character, so the two-character prefix is classified and
        // the NFA scans the current character at position 2.
        return jjStartNfa_0(1, active0);
    }

    /**
     * Fourth-character step, with the same intersect, read, dispatch and fall-back pattern as the
     * earlier steps.
     */
    private int jjMoveStringLiteralDfa3_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L)
            return jjStartNfa_0(1, old0);
        try {
            curChar = input_stream.readChar();
        } catch(java.io.IOException e) {
            jjStopStringLiteralDfa_0(2, active0);
            return 3;
        }

        switch (curChar)
        {
            case 97:
                return jjMoveStringLiteralDfa4_0(active0, 0x80000L);
            case 98:
                return jjMoveStringLiteralDfa4_0(active0, 0x8000L);
            // Worked trace: 101, 108, 115, 101 keeps bit 18 alive through every step and records
            // kind 18 at position 3 here. If a letter follows, state 146 records kind 23 at
            // position 4 and the longer name wins.
            case 101:
                if ((active0 & 0x40000L) != 0L)
                    return jjStartNfaWithStates_0(3, 18, 146);
                break;
            case 112:
                // 112 is shared by bits 16 and 20. Both pass here and are separated by later
                // characters.
                return jjMoveStringLiteralDfa4_0(active0, 0x110000L);
            default :
                break;
        }
        return jjStartNfa_0(2, active0);
    }

    /**
     * Fifth-character step. Only bits 15, 16, 19 and 20 can still be alive.
     */
    private int jjMoveStringLiteralDfa4_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L)
            return jjStartNfa_0(2, old0);
        try {
            curChar = input_stream.readChar();
        } catch(java.io.IOException e) {
            jjStopStringLiteralDfa_0(3, active0);
            return 4;
        }

        switch (curChar)
        {
            // 107 completes bit 19 at position 4.
            case 107:
                if ((active0 & 0x80000L) != 0L)
                    return jjStartNfaWithStates_0(4, 19, 146);
                break;
            case 108:
                return jjMoveStringLiteralDfa5_0(active0, 0x18000L);
            case 115:
                return jjMoveStringLiteralDfa5_0(active0, 0x100000L);
            default :
                break;
        }
        return jjStartNfa_0(3, active0);
    }

    /**
     * Sixth-character step. Bit 15 may finish here, while bits 16 and 20 need more characters.
     */
    private int jjMoveStringLiteralDfa5_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L)
            return jjStartNfa_0(3, old0);
        try {
            curChar = input_stream.readChar();
        } catch(java.io.IOException e) {
            jjStopStringLiteralDfa_0(4, active0);
            return 5;
        }

        switch (curChar)
        {
            // 101 finishes bit 15 when it is alive. Otherwise 101 is passed on as the next
            // character of bit 16.
            case 101:
                if ((active0 & 0x8000L) != 0L)
                    return jjStartNfaWithStates_0(5, 15, 146);
                return jjMoveStringLiteralDfa6_0(active0, 0x10000L);
            case 116:
                return jjMoveStringLiteralDfa6_0(active0, 0x100000L);
            default :
                break;
        }
        return jjStartNfa_0(4, active0);
    }

    /**
     * Seventh-character step. Bit 16 finishes on 120, and bit 20 needs one more character.
     */
    private int jjMoveStringLiteralDfa6_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L)
            return jjStartNfa_0(4, old0);
        try {
            curChar = input_stream.readChar();
        } catch(java.io.IOException e) {
            jjStopStringLiteralDfa_0(5, active0);
            return 6;
        }

        switch (curChar)
        {
            case 101:
                return jjMoveStringLiteralDfa7_0(active0, 0x100000L);
            case 120:
                if ((active0 & 0x10000L) != 0L)
                    return jjStartNfaWithStates_0(6, 16, 146);
                break;
            default :
                break;
        }
        return jjStartNfa_0(5, active0);
    }

    /**
     * Eighth and last character step. Only bit 20 is this long, and it finishes on 112 at position
     * 7.
     */
    private int jjMoveStringLiteralDfa7_0(long old0, long active0) {
        if (((active0 &= old0)) == 0L)
            return jjStartNfa_0(5, old0);
        try {
            curChar = input_stream.readChar();
        } catch(java.io.IOException e) {
            jjStopStringLiteralDfa_0(6, active0);
            return 7;
        }

        switch (curChar)
        {
            case 112:
                if ((active0 & 0x100000L) != 0L)
                    return jjStartNfaWithStates_0(7, 20, 146);
                break;
            default :
                break;
        }
        return jjStartNfa_0(6, active0);
    }

    /**
     * Records kind at pos as the current best match, reads one more character and lets the NFA try
     * to extend the match from state. If no extension is accepted, jjmatchedKind and jjmatchedPos
     * keep this record, because jjMoveNfa_0 only overwrites them when some state accepts.
     */
    private int jjStartNfaWithStates_0(int pos, int kind, int state) {
        jjmatchedKind = kind;
        jjmatchedPos = pos;
        try {
            curChar = input_stream.readChar();
        } catch(java.io.IOException e) {
            // End of input right after the match: pos + 1 characters were consumed, and the
            // recorded kind stands.
            return pos + 1;
        }

        return jjMoveNfa_0(state, pos + 1);
    }

    /**
     * Indexed by bits 6–7 of a character's low byte. Only entries 2 and 3 are all ones, so a
     * character at or above 128 passes when its low byte is 128–255 and fails otherwise. It is
     * consulted only for comment bodies.
     */
    static final long jjbitVec0[] = {
            0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
    };

    /**
     * Runs a set of NFA states over the input, starting with curChar (already read) at position
     * curPos. Each round applies curChar to every state in the current set, collects successor
     * states for the next character and records the lowest kind accepted that round at curPos. It
     * stops when a round yields no successors or input ends, and returns one past the last
     * position examined. getNextToken uses that figure to compute how far to back up.
     */
    private int jjMoveNfa_0(int startState, int curPos) {
        // The current set occupies jjstateSet between startsAt and i, walked downward. Successors
        // are appended at jjnewStateCnt in the other half. The first round reads the single entry
        // at index 0 and writes from 146.
        int startsAt = 0;
        jjnewStateCnt = 146;
        int i = 1;
        jjstateSet[0] = startState;
        // Integer.MAX_VALUE means nothing accepted yet this round. Each "if (kind > N) kind = N"
        // keeps the smallest kind, which gives lower-numbered kinds priority.
        int kind = 0x7fffffff;
        do {
            // A new round number makes every jjrounds stamp from the previous character stale.
            // Near overflow, ReInitRounds restarts the numbering, so no old stamp can equal the
            // new round by wrap-around.
            if (++jjround == 0x7fffffff)
                ReInitRounds();
            // Characters below 64 are tested as bit curChar of 64-bit masks. For example,
            // 0x3ff000000000000L has bits 48–57 set, which are the digits '0' to '9'.
            if (curChar < 64) {
                long l = 1L << curChar;
                do {
                    switch (jjstateSet[--i]) {
                        // State 0 follows a '!' or '=' and accepts a second '=' as kind 11.
                        case 0:
                            if (curChar == 61 && kind > 11)
                                kind = 11;
                            break;

                        case 1:
                            // A leading digit is at once an integer (kind 7). It also opens every
                            // numeric form through jjnextStates 3–12: plain digits (109), digits
                            // then '.' (110, 111), digits with exponent (116, 117), and the
                            // imaginary forms (120, 121, 127, 128, 126).
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 7)
                                    kind = 7;
                                jjCheckNAddStates(3, 12);
                            }
                            else if ((0x842000000000L & l) != 0L) {
                                if (kind > 13)
                                    kind = 13;
                            }
                            else if ((0x5000000000000000L & l) != 0L) {
                                if (kind > 12)
                                    kind = 12;
                            }
                            else if (curChar == 46)
                                jjCheckNAddTwoStates(132, 136);
                            else if (curChar == 33)
                                jjCheckNAdd(0);
                            else if (curChar == 61)
                                jjCheckNAdd(0);
                            // '/' additionally opens both comment forms through jjnextStates 13–14
                            // (states 100 and 102). Kind 13 for the lone '/' is kept only if no
                            // longer comment match follows.
                            if (curChar == 47)
                                jjAddStates(13, 14);
                            else if (curChar == 62)
                                jjCheckNAdd(4);
                            else if (curChar == 60)
                                jjCheckNAdd(4);
                            break;

                        case 2:
                            if (curChar == 33)
                                jjCheckNAdd(0);
                            break;

                        case 3:
                            if ((0x5000000000000000L & l) != 0L && kind > 12)
                                kind = 12;
                            break;

                        case 4:
                            if (curChar == 61 && kind > 12)
                                kind = 12;
                            break;

                        case 5:
                            if (curChar == 60)
                                jjCheckNAdd(4);
                            break;

                        case 6:
                            if (curChar == 62)
                                jjCheckNAdd(4);
                            break;

                        case 7:
                            if ((0x842000000000L & l) != 0L && kind > 13)
                                kind = 13;
                            break;

                        // In this digit branch, each keyword-prefix entry state (14, 17, 19, 20,
                        // 44, 57, 59, 146) treats a digit as part of a name. It sets kind 24 with
                        // state 145 for names ending in digits, and keeps loops 141–144 alive in
                        // case letters follow.
                        case 14:
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 24)
                                    kind = 24;
                                jjCheckNAdd(145);
                            }
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 17:
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 24)
                                    kind = 24;
                                jjCheckNAdd(145);
                            }
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 19:
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 24)
                                    kind = 24;
                                jjCheckNAdd(145);
                            }
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 20:
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 24)
                                    kind = 24;
                                jjCheckNAdd(145);
                            }
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        // State 40 is the only step in the kind 21 word chains that expects a
                        // digit, 50, so it appears in this branch.
                        case 40:
                            if (curChar == 50 && kind > 21)
                                kind = 21;
                            break;

                        case 44:
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 24)
                                    kind = 24;
                                jjCheckNAdd(145);
                            }
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 57:
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 24)
                                    kind = 24;
                                jjCheckNAdd(145);
                            }
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 59:
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 24)
                                    kind = 24;
                                jjCheckNAdd(145);
                            }
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 99:
                            if (curChar == 47)
                                jjAddStates(13, 14);
                            break;

                        case 100:
                            // A second '/' starts a line comment, kind 5. Kind 5 is accepted even
                            // with nothing after it, and state 101 takes the rest of the line.
                            if (curChar == 47) {
                                if (kind > 5)
                                    kind = 5;
                                jjCheckNAdd(101);
                            }
                            break;

                        case 101:
                            // Mask 0xffffffffffffdbffL clears only bits 10 and 13, so every
                            // character below 64 except line feed and carriage return extends the
                            // line comment.
                            if ((0xffffffffffffdbffL & l) == 0L)
                                break;
                            if (kind > 5)
                                kind = 5;
                            jjCheckNAdd(101);
                            break;

                        case 102:
                            // '*' after '/' opens a block comment: state 103 takes body characters
                            // and state 104 watches for a closing '*'.
                            if (curChar == 42)
                                jjCheckNAddTwoStates(103, 104);
                            break;

                        case 103:
                            // Mask 0xfffffbffffffffffL clears only bit 42, so any character but
                            // '*' stays in the body.
                            if ((0xfffffbffffffffffL & l) != 0L)
                                jjCheckNAddTwoStates(103, 104);
                            break;

                        case 104:
                            // On a '*', jjnextStates 15–17 add 104 (for more stars), 105 (a body
                            // character after stars) and 107 (the closing '/').
                            if (curChar == 42)
                                jjCheckNAddStates(15, 17);
                            break;

                        case 105:
                            // Mask 0xffff7bffffffffffL clears bits 42 and 47, so after stars any
                            // character but '*' or '/' returns to the body through state 106.
                            if ((0xffff7bffffffffffL & l) != 0L)
                                jjCheckNAddTwoStates(106, 104);
                            break;

                        case 106:
                            if ((0xfffffbffffffffffL & l) != 0L)
                                jjCheckNAddTwoStates(106, 104);
                            break;

                        case 107:
                            if (curChar == 47 && kind > 6)
                                kind = 6;
                            break;

                        case 108:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 7)
                                kind = 7;
                            jjCheckNAddStates(3, 12);
                            break;

                        case 109:
                            // State 109 loops over digits, so "12" records kind 7 at positions 0
                            // and 1.
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 7)
                                kind = 7;
                            jjCheckNAdd(109);
                            break;

                        case 110:
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(110, 111);
                            break;

                        case 111:
                            // A '.' after at least one digit already forms a real number (kind 8),
                            // so "1." is accepted. States 112 and 113 then take fraction digits
                            // and an exponent marker.
                            if (curChar != 46)
                                break;
                            if (kind > 8)
                                kind = 8;
                            jjCheckNAddTwoStates(112, 113);
                            break;

                        case 112:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 8)
                                kind = 8;
                            jjCheckNAddTwoStates(112, 113);
                            break;

                        case 114:
                            // Mask 0x280000000000L has bits 43 and 45, '+' and '-'. The sign is
                            // optional, because the exponent marker adds both 114 and 115.
                            if ((0x280000000000L & l) != 0L)
                                jjCheckNAdd(115);
                            break;

                        case 115:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 8)
                                kind = 8;
                            jjCheckNAdd(115);
                            break;

                        case 116:
                            // State 116 covers digits followed directly by an exponent with no
                            // '.', such as "1e5", as kind 8.
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 8)
                                kind = 8;
                            jjCheckNAddTwoStates(116, 117);
                            break;

                        case 118:
                            if ((0x280000000000L & l) != 0L)
                                jjCheckNAdd(119);
                            break;

                        case 119:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 8)
                                kind = 8;
                            jjCheckNAdd(119);
                            break;

                        case 120:
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(120, 121);
                            break;

                        case 121:
                            // In the imaginary path a '.' after digits opens jjnextStates 18–20:
                            // fraction digits (122), exponent (123) and the final 'i' (126).
                            if (curChar == 46)
                                jjCheckNAddStates(18, 20);
                            break;

                        case 122:
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddStates(18, 20);
                            break;

                        case 124:
                            if ((0x280000000000L & l) != 0L)
                                jjCheckNAdd(125);
                            break;

                        case 125:
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(125, 126);
                            break;

                        case 127:
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddStates(21, 23);
                            break;

                        case 129:
                            if ((0x280000000000L & l) != 0L)
                                jjCheckNAdd(130);
                            break;

                        case 130:
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(130, 126);
                            break;

                        case 131:
                            if (curChar == 46)
                                jjCheckNAddTwoStates(132, 136);
                            break;

                        case 132:
                            // Digits after a leading '.' form kind 8, with 133 allowing an
                            // exponent. This is how ".5" is scanned after state 147.
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 8)
                                kind = 8;
                            jjCheckNAddTwoStates(132, 133);
                            break;

                        case 134:
                            if ((0x280000000000L & l) != 0L)
                                jjCheckNAdd(135);
                            break;

                        case 135:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 8)
                                kind = 8;
                            jjCheckNAdd(135);
                            break;

                        case 136:
                            // The parallel path for a leading '.' that ends in 'i': jjnextStates
                            // 0–2 give 136, 137 and 126.
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddStates(0, 2);
                            break;

                        case 138:
                            if ((0x280000000000L & l) != 0L)
                                jjCheckNAdd(139);
                            break;

                        case 139:
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(139, 126);
                            break;

                        case 141:
                            // State 141 loops over letters and digits, and 142 accepts only when
                            // the current character is a letter (kind 23). A name whose last
                            // character is a letter is therefore kind 23.
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 143:
                            // States 143 and 144 loop and then hand a letter to 145, which accepts
                            // only digits (kind 24). A name that ends in digits is therefore kind
                            // 24, for example "a1", while "a1b" returns to kind 23.
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            break;

                        case 145:
                            if ((0x3ff000000000000L & l) == 0L)
                                break;
                            if (kind > 24)
                                kind = 24;
                            jjCheckNAdd(145);
                            break;

                        case 146:
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 24)
                                    kind = 24;
                                jjCheckNAdd(145);
                            }
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 147:
                            // After '.', a digit feeds both the real path (132, kind 8) and the
                            // imaginary path (136), and the later characters decide which one
                            // survives.
                            if ((0x3ff000000000000L & l) != 0L)
                                jjCheckNAddStates(0, 2);
                            if ((0x3ff000000000000L & l) != 0L) {
                                if (kind > 8)
                                    kind = 8;
                                jjCheckNAddTwoStates(132, 133);
                            }
                            break;

                        default :
                            break;
                    }
                } while(i != startsAt);
            }
            else if (curChar < 128) {
                // For characters 64–127 the bit is curChar - 64. In mask 0x7fffffe87fffffeL, bits
                // 1–26 are 'A'–'Z', bit 31 is '_' and bits 33–58 are 'a'–'z'.
                long l = 1L << (curChar & 077);
                do {
                    switch (jjstateSet[--i]) {
                        case 1:
                            // A leading letter or '_' is at once a kind 23 name and enters the
                            // name states 141–145 (jjnextStates 24–28). Specific first letters
                            // also start the kind 21 and 22 word chains through the jjAddStates
                            // ranges below.
                            if ((0x7fffffe87fffffeL & l) != 0L) {
                                if (kind > 23)
                                    kind = 23;
                                jjCheckNAddStates(24, 28);
                            }
                            if (curChar == 116)
                                jjAddStates(29, 30);
                            if (curChar == 115)
                                jjAddStates(31, 36);
                            if (curChar == 97)
                                jjAddStates(37, 44);
                            if (curChar == 99)
                                jjAddStates(45, 48);
                            if (curChar == 102)
                                jjAddStates(49, 50);
                            if (curChar == 105)
                                jjAddStates(51, 52);
                            if (curChar == 114)
                                jjAddStates(53, 57);
                            if (curChar == 109)
                                jjAddStates(58, 59);
                            if (curChar == 112)
                                jjstateSet[jjnewStateCnt++] = 23;
                            if (curChar == 100)
                                jjstateSet[jjnewStateCnt++] = 20;
                            if (curChar == 101)
                                jjstateSet[jjnewStateCnt++] = 17;
                            if (curChar == 108)
                                jjstateSet[jjnewStateCnt++] = 14;
                            if (curChar == 117)
                                jjstateSet[jjnewStateCnt++] = 11;
                            break;

                        // States 8–98 spell the kind 21 and 22 words one character per state, and
                        // the last state sets the kind. Because 21 and 22 are lower than 23, a
                        // word beats the name match ending at the same position. A further letter
                        // still makes the longer name win.
                        case 8:
                            if (curChar == 102 && kind > 21)
                                kind = 21;
                            break;

                        case 9:
                            if (curChar == 101)
                                jjstateSet[jjnewStateCnt++] = 8;
                            break;

                        case 10:
                            if (curChar == 100)
                                jjstateSet[jjnewStateCnt++] = 9;
                            break;

                        case 11:
                            if (curChar == 110)
                                jjstateSet[jjnewStateCnt++] = 10;
                            break;

                        case 12:
                            if (curChar == 117)
                                jjstateSet[jjnewStateCnt++] = 11;
                            break;

                        case 101:
                            // Every character from 64 to 127 continues a line comment.
                            if (kind > 5)
                                kind = 5;
                            jjstateSet[jjnewStateCnt++] = 101;
                            break;

                        case 113:
                            // Mask 0x2000000020L has bits 5 and 37, that is 'E' and 'e', the
                            // exponent markers accepted by 113, 117, 123, 128, 133 and 137.
                            if ((0x2000000020L & l) != 0L)
                                jjAddStates(60, 61);
                            break;

                        case 117:
                            if ((0x2000000020L & l) != 0L)
                                jjAddStates(62, 63);
                            break;

                        case 123:
                            if ((0x2000000020L & l) != 0L)
                                jjAddStates(64, 65);
                            break;

                        case 126:
                            // A trailing 'i' (105) closes an imaginary literal as kind 10, so
                            // "3i", "2.5i" and ".5i" are each one token.
                            if (curChar == 105 && kind > 10)
                                kind = 10;
                            break;

                        case 128:
                            if ((0x2000000020L & l) != 0L)
                                jjAddStates(66, 67);
                            break;

                        case 133:
                            if ((0x2000000020L & l) != 0L)
                                jjAddStates(68, 69);
                            break;

                        case 137:
                            if ((0x2000000020L & l) != 0L)
                                jjAddStates(70, 71);
                            break;

                        case 146:
                            // Letters after a keyword prefix make the text a name (kind 23) and
                            // keep all name states alive. For example, "ifx" goes 146 then kind 23
                            // at position 2.
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 13:
                            if (curChar == 103 && kind > 21)
                                kind = 21;
                            break;

                        // State 14 is entered after the letter 108. Besides name handling, its
                        // transition on 111 leads to state 13, which finishes a kind 21 word on
                        // 103.
                        case 14:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            if (curChar == 111)
                                jjCheckNAdd(13);
                            break;

                        case 15:
                            if (curChar == 108)
                                jjstateSet[jjnewStateCnt++] = 14;
                            break;

                        case 16:
                            if (curChar == 112 && kind > 21)
                                kind = 21;
                            break;

                        case 17:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            if (curChar == 120)
                                jjCheckNAdd(16);
                            break;

                        case 18:
                            if (curChar == 101)
                                jjstateSet[jjnewStateCnt++] = 17;
                            break;

                        case 19:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            if (curChar == 116 && kind > 22)
                                kind = 22;
                            break;

                        case 20:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 19;
                            break;

                        case 21:
                            if (curChar == 100)
                                jjstateSet[jjnewStateCnt++] = 20;
                            break;

                        case 22:
                            if (curChar == 119 && kind > 22)
                                kind = 22;
                            break;

                        case 23:
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 22;
                            break;

                        case 24:
                            if (curChar == 112)
                                jjstateSet[jjnewStateCnt++] = 23;
                            break;

                        case 25:
                            if (curChar == 109)
                                jjAddStates(58, 59);
                            break;

                        case 26:
                            if (curChar == 110 && kind > 22)
                                kind = 22;
                            break;

                        case 27:
                            if (curChar == 105)
                                jjstateSet[jjnewStateCnt++] = 26;
                            break;

                        case 28:
                            if (curChar == 120 && kind > 22)
                                kind = 22;
                            break;

                        case 29:
                            if (curChar == 97)
                                jjstateSet[jjnewStateCnt++] = 28;
                            break;

                        case 30:
                            if (curChar == 114)
                                jjAddStates(53, 57);
                            break;

                        case 31:
                            if (curChar == 101 && kind > 21)
                                kind = 21;
                            break;

                        case 32:
                            if (curChar == 100 && kind > 21)
                                kind = 21;
                            break;

                        case 33:
                            if (curChar == 110)
                                jjCheckNAdd(32);
                            break;

                        case 34:
                            if (curChar == 117)
                                jjstateSet[jjnewStateCnt++] = 33;
                            break;

                        case 35:
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 34;
                            break;

                        case 36:
                            if (curChar == 115 && kind > 21)
                                kind = 21;
                            break;

                        case 37:
                            if (curChar == 98)
                                jjCheckNAdd(36);
                            break;

                        case 38:
                            if (curChar == 97)
                                jjstateSet[jjnewStateCnt++] = 37;
                            break;

                        case 39:
                            if (curChar == 97)
                                jjCheckNAdd(32);
                            break;

                        case 41:
                            if (curChar == 100)
                                jjstateSet[jjnewStateCnt++] = 40;
                            break;

                        case 42:
                            if (curChar == 97)
                                jjstateSet[jjnewStateCnt++] = 41;
                            break;

                        case 43:
                            if (curChar == 105)
                                jjAddStates(51, 52);
                            break;

                        case 44:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            if (curChar == 97)
                                jjstateSet[jjnewStateCnt++] = 45;
                            else if (curChar == 109 && kind > 21)
                                kind = 21;
                            break;

                        case 45:
                            if (curChar == 98)
                                jjCheckNAdd(36);
                            break;

                        case 46:
                            if (curChar == 97)
                                jjstateSet[jjnewStateCnt++] = 45;
                            break;

                        case 47:
                            if (curChar == 102)
                                jjAddStates(49, 50);
                            break;

                        case 48:
                            if (curChar == 114 && kind > 21)
                                kind = 21;
                            break;

                        case 49:
                            if (curChar == 111)
                                jjCheckNAdd(48);
                            break;

                        case 50:
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 49;
                            break;

                        case 51:
                            if (curChar == 108)
                                jjstateSet[jjnewStateCnt++] = 50;
                            break;

                        case 52:
                            if (curChar == 105)
                                jjCheckNAdd(16);
                            break;

                        case 53:
                            if (curChar == 108)
                                jjstateSet[jjnewStateCnt++] = 52;
                            break;

                        case 54:
                            if (curChar == 99)
                                jjAddStates(45, 48);
                            break;

                        case 55:
                            if (curChar == 108 && kind > 21)
                                kind = 21;
                            break;

                        case 56:
                            if (curChar == 105)
                                jjstateSet[jjnewStateCnt++] = 55;
                            break;

                        case 57:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            // State 57 is entered after the letter 99 and fans out to several word
                            // chains at once. On 111 it feeds states 63, 36 and 59 together, and
                            // on 101 it feeds state 56.
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 63;
                            else if (curChar == 101)
                                jjstateSet[jjnewStateCnt++] = 56;
                            if (curChar == 111)
                                jjCheckNAdd(36);
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 59;
                            break;

                        case 58:
                            if (curChar == 106 && kind > 21)
                                kind = 21;
                            break;

                        case 59:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            // State 59 accepts 115 as kind 21 at once and also adds 62, so a
                            // following 104 yields a longer kind 21 word. 110 leads to 58, which
                            // accepts 106.
                            if (curChar == 115)
                                jjCheckNAdd(62);
                            else if (curChar == 110)
                                jjstateSet[jjnewStateCnt++] = 58;
                            if (curChar == 115 && kind > 21)
                                kind = 21;
                            break;

                        case 60:
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 59;
                            break;

                        case 61:
                            if (curChar == 111)
                                jjCheckNAdd(36);
                            break;

                        case 62:
                            if (curChar == 104 && kind > 21)
                                kind = 21;
                            break;

                        case 63:
                            if (curChar == 115)
                                jjCheckNAdd(62);
                            break;

                        case 64:
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 63;
                            break;

                        case 65:
                            if (curChar == 97)
                                jjAddStates(37, 44);
                            break;

                        case 66:
                            if (curChar == 98)
                                jjCheckNAdd(36);
                            break;

                        case 67:
                            if (curChar == 114)
                                jjCheckNAdd(13);
                            break;

                        case 68:
                            if (curChar == 110 && kind > 21)
                                kind = 21;
                            break;

                        case 69:
                            if (curChar == 105)
                                jjCheckNAdd(68);
                            break;

                        case 70:
                            if (curChar == 115)
                                jjstateSet[jjnewStateCnt++] = 69;
                            break;

                        case 71:
                            if (curChar == 111)
                                jjCheckNAdd(36);
                            break;

                        case 72:
                            if (curChar == 99)
                                jjstateSet[jjnewStateCnt++] = 71;
                            break;

                        case 73:
                            if (curChar == 97)
                                jjCheckNAdd(68);
                            break;

                        case 74:
                            if (curChar == 116)
                                jjstateSet[jjnewStateCnt++] = 73;
                            break;

                        case 75:
                            if (curChar == 110)
                                jjCheckNAdd(62);
                            break;

                        case 76:
                            if (curChar == 105)
                                jjstateSet[jjnewStateCnt++] = 75;
                            break;

                        case 77:
                            if (curChar == 115)
                                jjstateSet[jjnewStateCnt++] = 76;
                            break;

                        case 78:
                            if (curChar == 115)
                                jjCheckNAdd(62);
                            break;

                        case 79:
                            if (curChar == 111)
                                jjstateSet[jjnewStateCnt++] = 78;
                            break;

                        case 80:
                            if (curChar == 99)
                                jjstateSet[jjnewStateCnt++] = 79;
                            break;

                        case 81:
                            if (curChar == 110)
                                jjCheckNAdd(62);
                            break;

                        case 82:
                            if (curChar == 97)
                                jjstateSet[jjnewStateCnt++] = 81;
                            break;

                        case 83:
                            if (curChar == 116)
                                jjstateSet[jjnewStateCnt++] = 82;
                            break;

                        case 84:
                            if (curChar == 115)
                                jjAddStates(31, 36);
                            break;

                        case 85:
                            if (curChar == 97)
                                jjCheckNAdd(16);
                            break;

                        case 86:
                            if (curChar == 119)
                                jjstateSet[jjnewStateCnt++] = 85;
                            break;

                        case 87:
                            if (curChar == 113)
                                jjCheckNAdd(48);
                            break;

                        case 88:
                            if (curChar == 116 && kind > 21)
                                kind = 21;
                            break;

                        case 89:
                            if (curChar == 114)
                                jjstateSet[jjnewStateCnt++] = 88;
                            break;

                        case 90:
                            if (curChar == 113)
                                jjstateSet[jjnewStateCnt++] = 89;
                            break;

                        case 91:
                            if (curChar == 103)
                                jjCheckNAdd(68);
                            break;

                        case 92:
                            if (curChar == 105)
                                jjCheckNAdd(68);
                            break;

                        case 93:
                            if (curChar == 110)
                                jjCheckNAdd(62);
                            break;

                        case 94:
                            if (curChar == 105)
                                jjstateSet[jjnewStateCnt++] = 93;
                            break;

                        case 95:
                            if (curChar == 116)
                                jjAddStates(29, 30);
                            break;

                        case 96:
                            if (curChar == 97)
                                jjCheckNAdd(68);
                            break;

                        case 97:
                            if (curChar == 110)
                                jjCheckNAdd(62);
                            break;

                        case 98:
                            if (curChar == 97)
                                jjstateSet[jjnewStateCnt++] = 97;
                            break;

                        // '*' is below 64, so every character in this range is body text for a
                        // block comment.
                        case 103:
                            jjCheckNAddTwoStates(103, 104);
                            break;

                        case 105:
                        case 106:
                            jjCheckNAddTwoStates(106, 104);
                            break;

                        case 140:
                            // Mirrors case 1's letter handling for a name start.
                            if ((0x7fffffe87fffffeL & l) == 0L)
                                break;
                            if (kind > 23)
                                kind = 23;
                            jjCheckNAddStates(24, 28);
                            break;

                        case 141:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(141, 142);
                            break;

                        case 142:
                            // Kind 23 is set only when the current character is a letter or '_',
                            // which is why names ending in a digit fall to kind 24.
                            if ((0x7fffffe87fffffeL & l) != 0L && kind > 23)
                                kind = 23;
                            break;

                        case 143:
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAddTwoStates(143, 144);
                            break;

                        case 144:
                            // Moves to 145 after a letter, so the digits that follow can end a
                            // kind 24 name.
                            if ((0x7fffffe87fffffeL & l) != 0L)
                                jjCheckNAdd(145);
                            break;

                        default :
                            break;
                    }
                } while(i != startsAt);
            }
            else {
                // Characters from 128 up are classified only by their low byte, through jjbitVec0.
                // Only comment bodies accept them; every other state drops them.
                int i2 = (curChar & 0xff) >> 6;
                long l2 = 1L << (curChar & 077);
                do {
                    switch (jjstateSet[--i]) {
                        case 103:
                            if ((jjbitVec0[i2] & l2) != 0L)
                                jjCheckNAddTwoStates(103, 104);
                            break;

                        case 105:
                        case 106:
                            if ((jjbitVec0[i2] & l2) != 0L)
                                jjCheckNAddTwoStates(106, 104);
                            break;

                        case 101:
                            if ((jjbitVec0[i2] & l2) == 0L)
                                break;
                            if (kind > 5)
                                kind = 5;
                            jjstateSet[jjnewStateCnt++] = 101;
                            break;

                        default :
                            break;
                    }
                } while(i != startsAt);
            }
            // The smallest kind accepted this round becomes the overall best match, ending at
            // curPos. Later rounds overwrite it, so the longest accepted text wins.
            if (kind != 0x7fffffff) {
                jjmatchedKind = kind;
                jjmatchedPos = curPos;
                kind = 0x7fffffff;
            }
            ++curPos;
            // Swaps the halves. For example, if the first round wrote 3 states at 146–148, then i
            // becomes 149, jjnewStateCnt becomes 0 and startsAt becomes 146. The next round reads
            // 148 down to 146 and writes from 0. Equal values mean no successors, and the run
            // ends.
            if ((i = jjnewStateCnt) == (startsAt = 146 - (jjnewStateCnt = startsAt)))
                return curPos;
            try {
                curChar = input_stream.readChar();
            }
            catch (java.io.IOException e) {
                // End of input stops the run with the match recorded so far.
                return curPos;
            }
        } while(true);
    }

    /**
     * Leaves the counters at their zero defaults. That is enough here, because the first
     * jjMoveNfa_0 round raises jjround to 1, which no zero stamp in jjrounds can equal.
     */
    public MbLanParserTokenManager(SimpleCharStream stream){
        input_stream = stream;
    }

    /**
     * Same as the one-argument form, then selects the lexical state. SwitchTo throws a
     * TokenMgrError for any value other than 0.
     */
    public MbLanParserTokenManager(SimpleCharStream stream, int lexState){
        ReInit(stream);
        SwitchTo(lexState);
    }

    /**
     * Prepares the instance for a new stream: it clears the match position, returns to the default
     * lexical state and invalidates every round stamp.
     */
    public void ReInit(SimpleCharStream stream) {
        jjnewStateCnt = 0;
        jjmatchedPos = 0;
        curLexState = defaultLexState;
        input_stream = stream;
        ReInitRounds();
    }

    /**
     * Stamps start at Integer.MIN_VALUE and the round at MIN_VALUE + 1, so no state counts as
     * already added in the round that follows.
     */
    private void ReInitRounds() {
        int i;
        jjround = 0x80000001;
        for (i = 146; i-- > 0;)
            jjrounds[i] = 0x80000000;
    }

    public void ReInit(SimpleCharStream stream, int lexState){
        ReInit(stream);
        SwitchTo(lexState);
    }

    /**
     * Only lexical state 0 exists (see lexStateNames). Any other value throws and leaves
     * curLexState unchanged.
     */
    public void SwitchTo(int lexState) {
        if (lexState >= 1 || lexState < 0) throw
                new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", TokenMgrError.INVALID_LEXICAL_STATE);
        else
            curLexState = lexState;
    }

    /**
     * Builds a Token for jjmatchedKind covering the span the stream marks between BeginToken and
     * the last character kept after backing up.
     */
    protected Token jjFillToken() {
        final Token t;
        final String curTokenImage;
        final int beginLine;
        final int endLine;
        final int beginColumn;
        final int endColumn;
        // A non-null entry gives the fixed spelling for kinds such as keywords and punctuation. A
        // null entry means the text varies (numbers, names, comments), so it is read back from the
        // stream.
        String im = jjstrLiteralImages[jjmatchedKind];
        curTokenImage = (im == null) ? input_stream.GetImage() : im;
        beginLine = input_stream.getBeginLine();
        beginColumn = input_stream.getBeginColumn();
        endLine = input_stream.getEndLine();
        endColumn = input_stream.getEndColumn();
        t = Token.newToken(jjmatchedKind, curTokenImage);

        t.beginLine = beginLine;
        t.endLine = endLine;
        t.beginColumn = beginColumn;
        t.endColumn = endColumn;

        return t;
    }

    /**
     * Returns the next kept token. It skips whitespace, runs the two-stage match, backs up to the
     * longest accepted end, and loops past any kind whose bit is clear in jjtoToken.
     */
    public Token getNextToken() {
        Token matchedToken;
        int curPos = 0;

        EOFLoop :
        for (;;)
        {
            try
            {
                // Any exception from BeginToken is treated as end of input: a kind 0 token is
                // built and returned at once.
                curChar = input_stream.BeginToken();
            }
            catch(Exception e)
            {
                jjmatchedKind = 0;
                jjmatchedPos = -1;
                matchedToken = jjFillToken();
                return matchedToken;
            }

            try { input_stream.backup(0);
                // The mask 0x100002600L has bits 9, 10, 13 and 32 (tab, line feed, carriage
                // return, space). The curChar <= 32 guard is needed because a long shift uses only
                // the low six bits, so for example 73 would otherwise test bit 9.
                while (curChar <= 32 && (0x100002600L & (1L << curChar)) != 0L)
                    curChar = input_stream.BeginToken();
            }
            catch (java.io.IOException e1) { continue EOFLoop; }
            // Both stages only write these fields when a match is accepted, so the sentinel shows
            // afterwards whether anything matched.
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDfa0_0();
            // If nothing longer than one character was accepted and no lower kind ended at
            // position 0, the single character becomes kind 45. For example, a lone '&' or '#'
            // becomes one kind 45 token instead of a lexical error.
            if (jjmatchedPos == 0 && jjmatchedKind > 45)
            {
                jjmatchedKind = 45;
            }
            if (jjmatchedKind != 0x7fffffff)
            {
                // Gives back characters read past the match. For example, "12a" ends with
                // jjmatchedPos 1 and curPos 3, so 3 - 1 - 1 = 1 character ('a') is returned to the
                // stream.
                if (jjmatchedPos + 1 < curPos)
                    input_stream.backup(curPos - jjmatchedPos - 1);
                // Bit jjmatchedKind of jjtoToken decides. Kinds whose bit is clear, such as the
                // comment kinds 5 and 6, are dropped, and scanning resumes after them.
                if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
                {
                    matchedToken = jjFillToken();
                    return matchedToken;
                }
                else
                    continue EOFLoop;
            }
            // Error reporting: position and text of the unmatched input, with EOFSeen telling
            // whether input ended right after curChar.
            int error_line = input_stream.getEndLine();
            int error_column = input_stream.getEndColumn();
            String error_after = null;
            boolean EOFSeen = false;
            // Peeks one character to learn whether input continues, and backs up so the peek
            // consumes nothing.
            try { input_stream.readChar(); input_stream.backup(1); }
            catch (java.io.IOException e1) {
                EOFSeen = true;
                error_after = curPos <= 1 ? "" : input_stream.GetImage();
                // At end of input a trailing line break moves the reported position to column 0 of
                // the next line; any other character advances the column by one.
                if (curChar == '\n' || curChar == '\r') {
                    error_line++;
                    error_column = 0;
                }
                else
                    error_column++;
            }
            if (!EOFSeen) {
                input_stream.backup(1);
                error_after = curPos <= 1 ? "" : input_stream.GetImage();
            }
            throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
        }
    }

    /**
     * Adds state to the successor list unless it was already added this round; the jjrounds stamp
     * makes this check constant time.
     */
    private void jjCheckNAdd(int state) {
        if (jjrounds[state] != jjround) {
            jjstateSet[jjnewStateCnt++] = state;
            jjrounds[state] = jjround;
        }
    }

    /**
     * Appends jjnextStates[start] through jjnextStates[end] inclusive without the duplicate check.
     * It is used where a single character leads to fixed successors.
     */
    private void jjAddStates(int start, int end) {
        do {
            jjstateSet[jjnewStateCnt++] = jjnextStates[start];
        } while(start++ != end);
    }

    /**
     * Adds two states with the per-round duplicate check, in the order given.
     */
    private void jjCheckNAddTwoStates(int state1, int state2) {
        jjCheckNAdd(state1);
        jjCheckNAdd(state2);
    }

    /**
     * Like jjAddStates over the inclusive range, but with the duplicate check for each state.
     */
    private void jjCheckNAddStates(int start, int end) {
        do {
            jjCheckNAdd(jjnextStates[start]);
        } while(start++ != end);
    }

    /**
     * Successor lists addressed by inclusive index ranges. For example, range 24–28 gives 141–145
     * (the name states), 13–14 gives 100 and 102 (the two comment openers), and 3–12 gives the
     * numeric states opened by a first digit.
     */
    static final int[] jjnextStates = {
            136, 137, 126, 109, 110, 111, 116, 117, 120, 121, 127, 128, 126, 100, 
            102, 104, 105, 107, 122, 123, 126, 127, 128, 126, 141, 142, 143, 144, 145, 96, 
            98, 86, 87, 90, 91, 92, 94, 66, 67, 70, 72, 74, 77, 80, 
            83, 57, 60, 61, 64, 51, 53, 44, 46, 31, 35, 38, 39, 42, 
            27, 29, 114, 115, 118, 119, 124, 125, 129, 130, 134, 135, 138, 139, 
    };
    /**
     * Indexed by kind. A non-null entry is the fixed token text used by jjFillToken; a null entry
     * means the text is copied from the input.
     */
    public static final String[] jjstrLiteralImages = {
            "", null, null, null, null, null, null, null, 
            null, null, null, null, null, null, "\151\156\164", "\144\157\165\142\154\145", "\143\157\155\160\154\145\170", "\151\146", "\145\154\163\145", "\142\162\145\141\153", 
            "\154\171\141\160\163\164\145\160", null, null, null, null, null, null, "\77", 
            "\41", "\56", "\54", "\73", "\72", "\50", "\51", "\133", 
            "\135", "\173", "\175", "\75", "\53", "\55", "\136", "\174\174", 
            "\46\46", null, "\56\162\145", "\56\151\155", "\56\170", "\56\171",
    };
    /**
     * Single lexical state, index 0, which matches curLexState and defaultLexState.
     */
    public static final String[] lexStateNames = {
            "DEFAULT",
    };
    /**
     * Bit k set means kind k becomes a Token. Kinds 0, 7, 8, 10–24 and 27–49 are set here.
     */
    static final long[] jjtoToken = {
            0x3fffff9fffd81L,
    };
    /**
     * Bits 1–6 set, which include comment kinds 5 and 6. In this class getNextToken decides only
     * through jjtoToken, so this array does not steer scanning here.
     */
    static final long[] jjtoSkip = {
            0x7eL,
    };
    /**
     * Source of characters and of the positions copied into each token. It is replaced by ReInit.
     */
    protected SimpleCharStream input_stream;
    /**
     * Per-state stamp of the round in which the state was last added; jjCheckNAdd compares it with
     * jjround.
     */
    private final int[] jjrounds = new int[146];
    /**
     * Two halves of 146 entries: one holds the current state set and the other collects
     * successors. jjMoveNfa_0 swaps them after each character.
     */
    private final int[] jjstateSet = new int[292];
    /**
     * Last character read from input_stream, shared by the literal chain and the NFA so that
     * neither rereads it.
     */
    protected int curChar;
    int curLexState = 0;
    int defaultLexState = 0;
    /**
     * Write index for successor states in the half being filled.
     */
    int jjnewStateCnt;
    /**
     * Round counter, raised once per character scanned in jjMoveNfa_0.
     */
    int jjround;
    /**
     * Index, counted from the token start, of the last character of the best match. getNextToken
     * uses it to back up.
     */
    int jjmatchedPos;
    /**
     * Kind of the best match so far, or Integer.MAX_VALUE when none.
     */
    int jjmatchedKind;
}
