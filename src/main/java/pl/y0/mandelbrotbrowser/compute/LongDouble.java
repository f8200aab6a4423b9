package pl.y0.mandelbrotbrowser.compute;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extended precision floating point numbers.
 * 
 * Makes use of long to operate on 32-bit fractions.  Supports sign, exponent, addition,
 * subtraction, and fractional bit shifting.
 * 
 * Can be initialized with a precision of 2 in order to be created from a double.  To fully
 * utilize precision and operate in higher arithmetic, initialize directly with fractions.
 *
 */
public class LongDouble {
    private static final String BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String JSON_PRECISION = "precision";
    private static final String JSON_EXP = "exp";
    private static final String JSON_SIGN = "sign";
    private static final String JSON_FRAC = "frac";
    private static final int MAX_NORMALIZED_VALUE = 10*1000*1000;
    
    public volatile long[] mFrac;
    public volatile int mPrecision;
    public volatile int mExp;
    public volatile int mSign;
    
    /**
     * Creates an uninitialized LongDouble with the given precision.  The caller is responsible
     * for initializing the fields.
     * 
     * @param precision Number of 32-bit words in the internal fraction.
     */
    public LongDouble(final int precision) {
        mPrecision = precision;
        mFrac = new long[mPrecision];
    }

    public LongDouble(final int precision, final double d) {
        this(precision);
        set(d);
    }

    /**
     * Initializes the LongDouble to a copy of this LongDouble.
     * 
     * @param other The LongDouble to copy into this LongDouble
     */
    public LongDouble(final LongDouble other) {
        copyFrom(other);
    }

    /**
     * Copies other to this LongDouble
     * 
     * @param other LongDouble to copy
     */
    public void copyFrom(final LongDouble other) {
        mSign = other.mSign;
        mExp = other.mExp;
        mPrecision = other.mPrecision;
        mFrac = other.mFrac.clone();
    }

    /**
     * Obtain a hex string representation of the double.  For debugging only.
     * 
     * @param d The double to convert
     * @return A hex string representation of the double
     */
    private static String d2hex(final double d) {
        return String.format(Locale.US, "%016x", Double.doubleToRawLongBits(d));
    }

    /**
     * Set the LongDouble based on the given double.
     * 
     * @param d The double to set this to.
     */
    public void set(final double d) {
        long lVal = Double.doubleToRawLongBits(d);
        // Biased IEEE 754 exponent field; zero here means the double is zero or subnormal, and
        // both are treated as zero, leaving mExp and mFrac untouched.
        mExp = (int)((lVal >> 52) & 0x07FFL);
        if(mExp == 0){
            // Zero
            mSign = 0;
            return;
        }
        // Rebias so the value is 0.1xxx (binary) times 2^mExp: for 1.0 the field is 0x3FF, giving
        // mExp 1 and a fraction of 0x80000000 in word 0.
        mExp -= 0x03FE;
        mSign = (((lVal >> 32) & 0x80000000L) == 0) ? 1 : -1;
        // Restore the implicit leading 1 (bit 52) and shift left 11 so it lands on bit 63, making
        // word 0's top bit always set for a nonzero double.
        lVal = (lVal | 0x10000000000000L) << 11;
        mFrac[0] = (lVal >> 32) & 0x0FFFFFFFFL;
        mFrac[1] = lVal & 0x0FFFFFFFFL;

        // Words beyond index 1 are cleared, so a precision below 2 fails on mFrac[1]; the
        // constructor from a double needs precision of at least 2.
        for(int i = 2; i < mPrecision; ++i){
            mFrac[i] = 0L;
        }
    }

    /**
     * Convert this LongDouble to a double.
     * 
     * @return A double
     */
    public double getDouble() {
        if(mSign == 0){
            return 0;
        }
        // Inverse of set: the leading 1 of word 0 is masked off as the implicit bit, and only the
        // top 21 bits of word 1 survive, so lower words are truncated, not rounded.
        final long lVal = (long)(mExp + 0x03FE) << 52
                | ((mFrac[0] & 0x07FFFFFFFL) << 21)
                | (mFrac[1] >> 11);
        return Double.longBitsToDouble(((mSign == -1) ? (long)1 << 63 : 0) | lVal);
    }
    

    
    /**
     * Clamps the magnitude to that of min while keeping this sign; comparison assumes both values
     * are normalized, and the sign of min is ignored.
     */
    public void limitToAbs(final LongDouble min){
        boolean limit = mExp > min.mExp;
        if(!limit && mExp == min.mExp){
            for(int wordIndex = 0; wordIndex < mPrecision; ++wordIndex){
                if(mFrac[wordIndex] != min.mFrac[wordIndex]){
                    if(mFrac[wordIndex] > min.mFrac[wordIndex]){
                        limit = true;
                    }
                    break;
                }
            }
        }
        // copyFrom also takes min's precision and a cloned fraction, so this never shares an array
        // with min.
        if(limit){
            // Save the original sign
            int sign = mSign;
            // Copy 
            copyFrom(min);
            // Re-apply the original sign
            mSign = sign;
        }
    }
    
    /**
     * Add a double
     * 
     * @param valueA Double to add to this LongDouble
     */
    public void add(final double valueA) {
        // Zero is skipped early because set would leave a zero-signed temporary with stale
        // fraction words.
        if(valueA == 0){
            return;
        }
        final LongDouble ldValueA = new LongDouble(mPrecision, valueA);
        
        if (mSign == 0) {
            copyFrom(ldValueA);
            return;
        }
        
        // addAbs and subtractAbs require the argument's magnitude not to exceed this one, so the
        // larger operand is chosen as the accumulator and its fraction and exponent adopted
        // afterwards.
        if (mSign == ldValueA.mSign) {
            if (ldValueA.lessAbsThan(this)) {
                addAbs(ldValueA);
            } else {
                ldValueA.addAbs(this);
                // The temporary is discarded afterwards, so taking its array without cloning
                // leaves no shared state.
                mFrac = ldValueA.mFrac;
                mExp = ldValueA.mExp;
            }
        } else if (lessAbsThan(ldValueA)) {
            mSign = ldValueA.mSign;
            ldValueA.subtractAbs(this);
            mFrac = ldValueA.mFrac;
            mExp = ldValueA.mExp;
        } else {
            subtractAbs(ldValueA);
        }
    }

    /**
     * Add another LongDouble to this LongDouble
     * 
     * @param valueB The LongDouble to add
     */
    public void add(final LongDouble valueB) {
        if (valueB.mSign == 0) {
            return;
        }
        // Copied because addAbs and subtractAbs shift the smaller operand in place, which must not
        // alter the caller's valueB.
        final LongDouble ldValueA = new LongDouble(valueB);
        if (mSign == 0) {
            copyFrom(ldValueA);
            return;
        }
        
        if (mSign == ldValueA.mSign) {
            if (ldValueA.lessAbsThan(this)) {
                addAbs(ldValueA);
            } else {
                ldValueA.addAbs(this);
                mFrac = ldValueA.mFrac;
                mExp = ldValueA.mExp;
            }
        } else if (lessAbsThan(ldValueA)) {
            mSign = ldValueA.mSign;
            ldValueA.subtractAbs(this);
            mFrac = ldValueA.mFrac;
            mExp = ldValueA.mExp;
        } else {
            subtractAbs(ldValueA);
        }
    }

    /**
     * Subtract this - valueB
     * @param valueB LongDouble to subtract
     * @return Resulting double
     */
    public double subtract(final LongDouble valueB) {
        // Both operands are copied so neither this nor valueB is modified; only the double result
        // is returned.
        final LongDouble ldA = new LongDouble(this);
        final LongDouble ldB = new LongDouble(valueB);
        ldB.mSign = -ldB.mSign;
        ldA.add(ldB);
        return ldA.getDouble();
    }

    /**
     * Shift fraction to the right numBits.  Essentially it bit shift the entire fraction
     * -numBits places.  numBits may be > 32;
     * 
     * @param numBits Number of bits to bit shift.
     */
    private void shiftRight(final int numBits) {
        // Split into shifts mod 32 and fully shifted words
        final int wordShift = numBits / (Integer.SIZE);
        final int bitShift = numBits % Integer.SIZE;
        if (bitShift != 0) {
            // bit shift each word
            for (int wordIndex = (mPrecision - 1); wordIndex >= 0; --wordIndex) {
                // Bits dropped off the bottom of the previous, more significant word move into the
                // top of this one; iterating from the last word keeps the previous word unshifted
                // when it is read.
                final long lo = (wordIndex == 0) ? 0 : (mFrac[wordIndex - 1] << ((long)Integer.SIZE - bitShift)) & 0x0FFFFFFFFL;
                // The lowest word's shifted-out bits are discarded, so precision beyond the last
                // word is truncated.
                mFrac[wordIndex] = (mFrac[wordIndex] >> bitShift) | lo;
            }
        }
        if (wordShift != 0) {
            // full word shift
            for (int wordIndex = mPrecision - 1; wordIndex >= 0; --wordIndex) {
                // Also iterates from the last word so that sources, which have lower indices, are
                // read before they are overwritten.
                final int targetIndex = wordIndex - wordShift;
                mFrac[wordIndex] = (targetIndex >= 0) ? mFrac[targetIndex] : 0;
            }
        }
    }
    
    /**
     * Normalize the resulting fraction of any leading 0 words or any leading 0 bits.
     * If any leading 0 words exist, shift the entire value left by 32 bits for each word.  Then,
     * calculate any leading 0 bits in the leading word and shift that number of bits in the entire
     * fraction to remove these bits.
     * 
     * If the whole fraction is zero, the value becomes zero.
     */
    private void removeLeadingZeros(){
        int zeroedIndex;
        for(zeroedIndex = 0; zeroedIndex < mPrecision; ++zeroedIndex){
            if(mFrac[zeroedIndex] != 0){
                break;
            }
        }
        // An all-zero fraction becomes the canonical zero: sign 0 and exponent 0.
        if(zeroedIndex == mPrecision){
            mExp = 0;
            mSign = 0;
            return;
        }
        if(zeroedIndex > 0){
            mExp -= 32 * zeroedIndex;
            for(int wordIndex = 0; wordIndex < mPrecision; ++wordIndex){
                final int sourceIndex = wordIndex + zeroedIndex;
                mFrac[wordIndex] = (sourceIndex < mPrecision ? mFrac[sourceIndex] : 0);
            }
        }
        long value = mFrac[0];
        int zeroedBits;
        // Count the number of most significant zeroed bits.  Each test is
        // progressively finer grained.
        if ((value & 0x0FFFF0000L) == 0) {
            zeroedBits = 16;
            value <<= 16;
        } else {
            zeroedBits = 0;
        }
        if ((value & 0x0FF000000L) == 0) {
            zeroedBits += 8;
            value <<= 8;
        }
        if ((value & 0x0F0000000L) == 0) {
            zeroedBits += 4;
            value <<= 4;
        }
        if ((value & 0x0C0000000L) == 0) {
            zeroedBits += 2;
            value <<= 2;
        }
        if ((value & 0x080000000L) == 0) {
            ++zeroedBits;
            value <<= 1;
        }
        
        if(zeroedBits > 0){
            mExp -= zeroedBits;
            
            for (int wordIndex = 0; wordIndex < mPrecision; ++wordIndex) {
                // Shift the whole fraction left, pulling the top bits of the next word in; the
                // mask keeps each word in 32 bits. The result has the top bit of word 0 set.
                mFrac[wordIndex] = ((mFrac[wordIndex] << zeroedBits) & 0x0FFFFFFFFL) | ((wordIndex+1 < mPrecision) ? mFrac[wordIndex+1] >> (32 - zeroedBits) : 0);
            }
        }
    }

    /**
     * Check if this LongDouble is < the given LongDouble.  Only the absolute values are
     * compared.
     * 
     * @param other LongDouble to check if this LongDouble is < it
     * @return True if this < other
     */
    private boolean lessAbsThan(final LongDouble other) {
        // Valid only for normalized values, where a larger exponent always means a larger
        // magnitude; signs are not considered.
        if (mExp != other.mExp) {
            return (mExp < other.mExp);
        }
        for (int i = 0; i < mPrecision; ++i) {
            if (mFrac[i] != other.mFrac[i]) {
                return (mFrac[i] < other.mFrac[i]);
            }
        }
        return false;
    }
    
    public boolean isEqual(final LongDouble other){
        if(other.mPrecision != mPrecision || other.mSign != mSign || other.mExp != mExp){
            return false;
        }
        for(int i = 0; i < mPrecision; ++i){
            if(other.mFrac[i] != mFrac[i]){
                return false;
            }
        }
        return true;
    }

    /**
     * Add the given LongDouble's fraction to this LongDouble's fraction.  This method will
     * only work if the input is < this.
     * 
     * @param addend LongDouble to add to this LongDouble
     */
    private void addAbs(final LongDouble addend) {
        // Get the difference in the exponents
        final int expDiff = mExp - addend.mExp;
        // Bit shift the addend the exponent difference
        if (expDiff != 0) {
            // Shifts the addend in place to align it with this exponent; the caller's object is
            // changed.
            addend.shiftRight(expDiff);
        }
        
        long sum = 0;
        
        // Sum the fractions with overflow
        for (int wordIndex = mPrecision - 1; wordIndex >= 0; --wordIndex) {
            final long sum2 = addend.mFrac[wordIndex] + sum;
            mFrac[wordIndex] += sum2;
            // Each word holds at most 32 bits, so a sum of two words plus carry overflows into bit
            // 32 only, which becomes the carry into the next word.
            if((mFrac[wordIndex] & 0x100000000L) != 0){
                sum = 1;
                mFrac[wordIndex] &= 0x0FFFFFFFFL;
            } else {
                sum = 0;
            }
        }
        // A carry out of word 0 means the sum reached 1.0 or more in fraction terms; shift right
        // one bit, set the top bit to the carry and raise the exponent.
        if (sum != 0) {
            shiftRight(1);
            mFrac[0] |= 0x80000000L;
            ++mExp;
        }
    }
    
    /**
     * Subtract the given LongDouble's fraction from this LongDouble's fraction.  This
     * method will only handle the inputs < this.
     * 
     * @param subtrahend LongDouble to subtract from this LongDouble
     */
    private void subtractAbs(final LongDouble subtrahend) {
        // Get the difference in the exponents
        final int expDiff = mExp - subtrahend.mExp;
        // Bit shift the subtrahend the exponent difference
        if (expDiff != 0) {
            subtrahend.shiftRight(expDiff);
        }
        long borrow = 0;
        for (int wordIndex = mPrecision - 1; wordIndex >= 0; --wordIndex) {
            final long diff = subtrahend.mFrac[wordIndex] + borrow;
            mFrac[wordIndex] -= diff;
            // A negative word borrows 2^32 from the next, more significant word; a nonnegative
            // final borrow holds because the subtrahend is not larger.
            if(mFrac[wordIndex] < 0){
                borrow = 1;
                mFrac[wordIndex] += 0x100000000L;
            } else {
                borrow = 0;
            }
        }
        // Subtraction can clear leading bits or the whole value, so normalizing restores the top
        // bit set or turns an exact cancel into zero.
        removeLeadingZeros();
    }

    /**
     * Debug representation: sign, exponent and the fraction words in hex.
     * 
     * @param value LongDouble to describe
     * @return "0" for zero, otherwise sign, exponent in parentheses and hex fraction words
     */
    public static String toString(final LongDouble value){
        if(value.mSign == 0){
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(value.mSign == -1 ? "-" : "+");
        sb.append(String.format(Locale.US, "(%d)", value.mExp));
        for(int i = 0; i < value.mPrecision; ++i){
            sb.append(String.format(Locale.US, "%08x", value.mFrac[i]));
        }
        return sb.toString();
    }

    /**
     * Pack a string with this LongDouble.
     * 
     * @param numWords Number of words to pack
     * @return Packed string: sign and exponent, then the base-62 fraction words
     */
    public String pack(final int numWords){
        StringBuilder sb = new StringBuilder();
        // Sign (−1, 0, 1 stored as 0 to 2) goes in the low two bits; the exponent offset from 2
        // goes above them. A leading '.' marks mExp greater than 2, since packLong accepts no
        // negative value.
        if(mExp > 2){
            sb.append(".");
            sb.append(packLong((long)((int)(mExp-2) << 2) | (mSign+1)));
        } else {
            sb.append(packLong((long)((int)(-mExp+2) << 2) | (mSign+1)));
        }
        sb.append(".");
        for(int index = 0; index < numWords; ++index){
            // Six base-62 digits cover 62^6, more than 2^32, so each 32-bit word fits in a
            // fixed-width field; digits are written least significant first.
            sb.append(packLong(mFrac[index], 6));
        }
        return sb.toString();
    }
    
    public void unpack(final String str){
        // Three parts means the string started with '.', so part 0 is empty and the exponent was
        // above 2.
        final String[] parts = str.split("\\.");
        int idx = 0;
        if(parts.length == 3){
            final long bits = unpackLong(parts[1]);
            mExp = (int)(2 + (bits >> 2));
            mSign = (int)((bits & 0x03) - 1);
            idx = 2;
        } else {    // no leading '.'
            final long bits = unpackLong(parts[0]);
            mExp = (int)-((bits >> 2) - 2);
            mSign = (int)((bits & 0x03) - 1);
            idx = 1;
        }
        final String fracStr = parts[idx];

        // Missing or surplus words are handled: extra packed words are ignored and absent ones
        // become zero below.
        final int numWords = Math.min(mPrecision, fracStr.length() / 6);
        for(int wordIndex = 0; wordIndex < numWords; ++wordIndex){
            mFrac[wordIndex] = unpackLong(fracStr.substring(wordIndex*6, wordIndex*6+6));
        }

        for(int wordIndex = numWords; wordIndex < mPrecision; ++wordIndex){
            mFrac[wordIndex] = 0;
        }
    }
    
    public static String packLong(final long value){
        return packLong(value, 1);
    }
    
    public static String packLong(final long value, final int numDigits){
        long value2 = value;
        if(value2 < 0){
            throw new RuntimeException("LongDouble.packLong: illegal attempt to pack negative long.");
        }
        StringBuilder sb = new StringBuilder();
        // Digits are appended least significant first, and zero padding goes on the end, which is
        // the most significant side; zero with one digit packs as "0".
        while(value2 > 0){
            final int digit = (int)(value2 % 62);
            sb.append(BASE62.charAt(digit));
            value2 /= 62;

        }
        while(sb.length() < numDigits){
            sb.append("0");
        }
        return sb.toString();
    }
    
    public static long unpackLong(final String str){
        int digit = 0;
        long value = 0;
        // Reads from the end because the last character is the most significant digit, matching
        // packLong's order.
        for(int idx = str.length() - 1; idx >= 0; --idx){
            int c = str.charAt(idx);
            if(c >= '0' && c <= '9'){
                digit = c - '0';
            } else if(c >= 'A' && c <= 'Z'){
                digit = c - 'A' + 10;
            } else if(c >= 'a' && c <= 'z'){
                digit = c - 'a' + 36;
            } else {
                throw new RuntimeException("Invalid character in packed LongDouble");
            }
            value = value * 62 + digit;
        }
        return value;
    }
    
    /**
     * Pack an int by upscale it as a long, removing the sign, then packing it as a long
     * @param value Integer to pack
     * @return Packed string
     */
    public static String packInt(final int value){
        // Zig-zag style: the sign goes in the low bit, so -3 packs as 7 and 3 as 6.
        if(value >= 0){
            return packLong((long)value << 1);
        }
        return packLong((-(long)value << 1) + 1);
    }

    public static int unpackInt(final String str){
        final long value = unpackLong(str);
        final long sign = (value % 2);
        return (int)((sign != 0) ? -(value >> 1) : (value >> 1));
    }

    public static String packDouble(final double value){
        final long dbits = Double.doubleToRawLongBits(value);
        // The low 59 bits go in ten digits and the top five bits, offset by 11, in one more digit;
        // the offset keeps that digit above 'A', which unpackDouble uses to tell this layout
        // apart.
        return packLong(dbits & 0x07FFFFFFFFFFFFFFL, 10) + packLong((dbits >>> 59) + 11);
    }

    public static double unpackDouble(final String str){
        // Strings of five characters or fewer come from packDoubleWithPrecision.
        if(str.length() <= 5){
            return unpackDoubleWithPrecision(str);
        }
        long dbits;
        // A character at index 10 of 'A' or below means the alternate layout of the bit pattern
        // shifted right by one, which is restored with a left shift.
        if(str.charAt(10) <= 'A'){
            dbits = unpackLong(str);
            return Double.longBitsToDouble(dbits << 1);
        }
        dbits = unpackLong(str.substring(0, 10));
        final long dbits2 = unpackLong(str.substring(10, 11));
        dbits |= ((dbits2 - 11L) << 59);
        return Double.longBitsToDouble(dbits);
    }

    public static String packDoubleWithPrecision(final double value, final int precision){ 
        if(precision < 0 || precision > 15 || Math.abs(value) > MAX_NORMALIZED_VALUE){
            return packDouble(value);
        }
        // Fixed-point form: 1.25 with precision 2 is 125, then 125*16+2 = 2002, packed as an int;
        // the low four bits carry the decimal places.
        final double scaled = Math.pow(10, precision) * value;
        if(Math.abs(scaled) > MAX_NORMALIZED_VALUE){
            return packDouble(value);
        }
        // Both bounds limit the scaled value to 10,000,000, so times 16 it still fits in an int.
        long fixedVal = (int)Math.round(scaled);
        return packInt((int)(fixedVal * 16 + precision));
       
    }
    
    private static double unpackDoubleWithPrecision(final String str){
        final int value = unpackInt(str);
        // Arithmetic shift keeps the sign of negative values when removing the four precision
        // bits.
        return (double)(value >> 4) / Math.pow(10, value & 0x0F);
    }
    
    public JSONObject toJSON() throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put(JSON_PRECISION, mPrecision);
        obj.put(JSON_EXP, mExp);
        obj.put(JSON_SIGN, mSign);
        final JSONArray jsonFrac = new JSONArray();
        for(int i = 0; i < mPrecision; ++i){
            jsonFrac.put(mFrac[i]);
        }
        obj.put(JSON_FRAC, jsonFrac);
        return obj;
    }
    
    public static LongDouble fromJSON(final JSONObject obj) throws JSONException {
        final LongDouble h = new LongDouble(obj.getInt(JSON_PRECISION));
        h.mExp = obj.getInt(JSON_EXP);
        h.mSign = obj.getInt(JSON_SIGN);
        
        // Only a precision of 32 words is accepted, and the sign must be −1, 0 or 1; exponent and
        // fraction words are not range-checked.
        if (h.mPrecision != 32 || h.mSign < -1 || h.mSign > 1) {
            throw new JSONException("Invalid long double");
        }
        final JSONArray jsonFrac = obj.getJSONArray(JSON_FRAC);
        for(int i = 0; i < h.mPrecision; ++i){
            h.mFrac[i] = jsonFrac.getLong(i);
        }
        return h;
    }


}
