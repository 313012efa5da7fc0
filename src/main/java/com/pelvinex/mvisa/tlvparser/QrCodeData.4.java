package com.pelvinex.mvisa.tlvparser;

import com.pelvinex.mvisa.ReflectionHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds parsed QR code values by tag number. Single-valued tags are strings and tags 26 to 51 are
 * key/value maps. The two counters are static, so every instance shares them and they are not
 * written when an instance is serialized. Whether a gated getter returns therefore depends on the
 * accessor calls made before it, on any instance.
 */
public class QrCodeData implements Serializable {

    private String tag08;
    private String tag17;
    private String tag18;
    private String tag19;
    private String tag20;
    private String tag21;
    private String tag22;
    private String tag23;
    private String tag24;
    private String tag25;
    private String tag65;
    private String tag66;
    private String tag67;
    private String tag68;
    private String tag69;
    private String tag70;
    private String tag71;
    private String tag72;
    private String tag73;
    private String tag74;
    private String tag75;
    private String tag76;
    private String tag77;
    private String storeId;

    // Secondary id and length
    private String secondaryId;
    private String secondaryLength;


    private HashMap<String,String> tag26;
    private HashMap<String,String> tag27;
    private HashMap<String,String> tag28;
    private HashMap<String,String> tag29;
    private HashMap<String,String> tag30;
    private HashMap<String,String> tag31;
    private HashMap<String,String> tag32;
    private HashMap<String,String> tag33;
    private HashMap<String,String> tag34;
    private HashMap<String,String> tag35;
    private HashMap<String,String> tag36;
    private HashMap<String,String> tag37;
    private HashMap<String,String> tag38;
    private HashMap<String,String> tag39;
    private HashMap<String,String> tag40;
    private HashMap<String,String> tag41;
    private HashMap<String,String> tag42;
    private HashMap<String,String> tag43;
    private HashMap<String,String> tag44;
    private HashMap<String,String> tag45;
    private HashMap<String,String> tag46;
    private HashMap<String,String> tag47;
    private HashMap<String,String> tag48;
    private HashMap<String,String> tag49;
    private HashMap<String,String> tag50;
    private HashMap<String,String> tag51;
    // Counters stepped on every accessor; their parity selects the branch taken
    private static int flowCounter;
    /**
     * flowCounter starts at 0 and flowSeed at 1. Every update takes a non-negative sum modulo 128,
     * so both stay in 0..127, and because 128 is even the modulo keeps the sum's parity.
     */
    private static int flowSeed = 1;






    /**
     * Returns the value derived from the second character of the secondary id
     * when it is two characters long, matches the expected pattern and starts
     * with '?'; otherwise -1.
     */

    public int getSecondaryIdMandatoryLength() {
        try {
            // Example: with the initial flowSeed of 1, step is 106 and flowCounter becomes 106.
            int step = flowSeed + 105;
            flowCounter = step % 128;
            int parity = step % 2;
            // The decoded string serves as the regular expression for String.matches on the
            // secondary id.
            String pattern = decodeString(13, '\ua9db', 3).intern();
            String secondaryId = this.secondaryId;
            if (secondaryId != null && secondaryId.length() == 2) {
                int checkStep = flowCounter + 11;
                flowSeed = checkStep % 128;
                int checkParity = checkStep % 2;
                // A value comes back only when the id matches the pattern and its first character
                // is '?'. Null ids, ids of other lengths and non-matching two-character ids all
                // yield -1.
                if (this.secondaryId.matches(pattern) && this.secondaryId.charAt(0) == '?') {
                    int lengthStep = flowCounter + 83;
                    flowSeed = lengthStep % 128;
                    int secondaryLen;
                    // Both branches pass charAt(1) to the same reflective method, so the parity of
                    // lengthStep never changes the result.
                    if (lengthStep % 2 != 0) {
                        char c = this.secondaryId.charAt(1);
                        try {
                            Object[] args = {c};
                            secondaryLen = (Integer) ((Class) ReflectionHelper.loadClass('\u7ff8', 48, 16))
                                    .getMethod("\u02ce", char.class).invoke(null, args);
                        } catch (Throwable e) {
                            // Reflection wraps exceptions thrown by the target method, so the
                            // cause is rethrown to give callers the original exception. e itself
                            // is rethrown when it has no cause.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } else {
                        char c = this.secondaryId.charAt(1);
                        try {
                            Object[] args = {c};
                            secondaryLen = (Integer) ((Class) ReflectionHelper.loadClass('\u7ff8', 48, 16))
                                    .getMethod("\u02ce", char.class).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    int returnStep = flowSeed + 27;
                    flowCounter = returnStep % 128;
                    int returnParity = returnStep % 2;
                    return secondaryLen;
                }
            }
            return -1;
        } catch (Throwable undeclared) {
            // Everything thrown in the body is passed to rethrowUnchecked and what it returns is
            // thrown, which is why the method declares no throws clause.
            throw rethrowUnchecked(undeclared);
        }
    }







    /**
     * Returns Secondary Length
     */
    public String getSecondaryLength()
    {
        int base = flowSeed;
        int step = base + 53;
        flowCounter = step % 128;
        // Returns only when flowSeed is odd; otherwise throws NullPointerException. Example: with
        // flowSeed 1, step is 54, the field is returned and flowCounter becomes 30.
        if (step % 2 == 0) {
            String secondaryLength = this.secondaryLength;
            base += 29;
            flowCounter = base % 128;
            int parity = base % 2;
            return secondaryLength;
        }
        throw new NullPointerException();
    }

    /**
     * Gets Store Id
     */
    public String getStoreId()
    {
        // Always returns storeId. The second write to flowSeed replaces the first.
        int base = flowCounter;
        int step = base + 55;
        flowSeed = step % 128;
        int parity = step % 2;
        String storeId = this.storeId;
        int nextStep = base + 15;
        flowSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return storeId;
    }
    /**
     * Gets Tags
     *  08,17,18,19,20,21,22,23,24,25,65,66,67,68,69,70,71,72,73,74,75,76,77
     */

    public String getTag08()
    {
        int base = flowCounter;
        int step = base + 125;
        flowSeed = step % 128;
        int parity = step % 2;
        String tag08 = this.tag08;
        int nextStep = base + 97;
        flowSeed = nextStep % 128;
        // Returns only when flowCounter is even, because 97 is odd; otherwise throws
        // ArithmeticException. Example: flowCounter 0 gives 97, so the value is returned and
        // flowSeed becomes 97.
        if (!(nextStep % 2 == 0))
            return tag08;
        else
            throw new ArithmeticException("/ by zero");
    }

    public String getTag17()
    {
        int step = flowCounter + 85;
        int next = step % 128;
        flowSeed = next;
        // Returns only when flowCounter is even; otherwise throws NullPointerException.
        if (!(step % 2 == 0)) {
            String tag17 = this.tag17;
            next += 87;
            flowCounter = next % 128;
            int parity = next % 2;
            return tag17;
        }
        else
            throw new NullPointerException();
    }

    public String getTag18()
    {
        int step = flowSeed + 25;
        int next = flowCounter = step % 128;
        int parity = step % 2;
        String tag18 = this.tag18;
        int nextStep = next + 119;
        flowSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag18;
    }
    public String getTag19()
    {
        int base = flowCounter;
        int step = base + 31;
        flowSeed = step % 128;
        // 31 and 41 are both odd, so the two sums always share parity. The value is returned when
        // flowCounter is even, and the ArithmeticException branch is never reached.
        if (!(step % 2 == 0)) {
            String tag19 = this.tag19;
            base += 41;
            flowSeed = base % 128;
            if (!(base % 2 == 0))
                return tag19;
            else
                throw new ArithmeticException("/ by zero");
        }
        else
            throw new NullPointerException();
    }

    public String getTag20()
    {
        int step = flowCounter + 91;
        flowSeed = step % 128;
        // Returns only when flowCounter is even. Example: flowCounter 0 gives 91, so tag20 is
        // returned and flowSeed becomes 91.
        if (!(step % 2 == 0))
            return tag20;
        else
            throw new NullPointerException();
    }
    public String getTag21()
    {
        int step = flowCounter + 23;
        flowSeed = step % 128;
        // Returns only when flowCounter is even.
        if (!(step % 2 == 0))
            return tag21;
        else
            throw new NullPointerException();
    }


    public String getTag22()
    {
        int base = flowCounter;
        int step = base + 103;
        flowSeed = step % 128;
        // 103 and 13 are both odd, so, as in getTag19, the value is returned exactly when
        // flowCounter is even.
        if (!(step % 2 == 0)) {
            String tag22 = this.tag22;
            base += 13;
            flowSeed = base % 128;
            if (!(base % 2 == 0))
                return tag22;
            else
                throw new ArithmeticException("/ by zero");
        }
        else
            throw new NullPointerException();
    }

    public String getTag23()
    {
        int step = flowCounter + 83;
        int next = flowSeed = step % 128;
        int parity = step % 2;
        String tag23 = this.tag23;
        int nextStep = next + 71;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag23;
    }
    public String getTag24()
    {
        int step = flowSeed + 3;
        flowCounter = step % 128;
        // Returns only when flowSeed is odd; an even flowSeed throws NullPointerException.
        if (step % 2 == 0){} else {
            throw new NullPointerException();
        }
        return tag24;
    }



    public String getTag25()
    {
        int base = flowCounter;
        int step = base + 71;
        flowSeed = step % 128;
        int parity = step % 2;
        String tag25 = this.tag25;
        int nextStep = base + 125;
        flowSeed = nextStep % 128;
        // Returns only when flowCounter is even; otherwise throws ArithmeticException.
        if (!(nextStep % 2 == 0))
            return tag25;
        else
            throw new ArithmeticException("/ by zero");
    }
    public HashMap<String,String> getTag26()
    {
        int step = flowCounter + 23;
        int next = step % 128;
        flowSeed = next;
        // Returns only when flowCounter is even.
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        HashMap<String,String> tag26 = this.tag26;
        next += 99;
        flowCounter = next % 128;
        int parity = next % 2;
        return tag26;
    }

    public HashMap<String,String> getTag27()
    {
        int step = flowCounter + 117;
        int next = flowSeed = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag27 = this.tag27;
        int nextStep = next + 11;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag27;
    }
    public HashMap<String,String> getTag28()
    {
        int base = flowCounter;
        int step = base + 53;
        flowSeed = step % 128;
        // Returns only when flowCounter is even.
        if (step % 2 == 0)
            throw new NullPointerException();
        else {
            HashMap<String,String> tag28 = this.tag28;
            base += 35;
            flowSeed = base % 128;
            int parity = base % 2;
            return tag28;
        }

    }

    public HashMap<String,String> getTag29()
    {
        // Always returns the map. The second write to flowCounter replaces the first.
        int base = flowSeed;
        int step = base + 107;
        flowCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag29 = this.tag29;
        int nextStep = base + 1;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag29;
    }
    public HashMap<String,String> getTag30()
    {
        int step = flowSeed + 35;
        int next = flowCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag30 = this.tag30;
        int nextStep = next + 77;
        flowSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag30;
    }
    public HashMap<String,String> getTag31()
    {
        int step = flowSeed + 57;
        int next = flowCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag31 = this.tag31;
        int nextStep = next + 81;
        flowSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag31;
    }
    public HashMap<String,String> getTag32()
    {
        int base = flowSeed;
        int step = base + 3;
        flowCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag32 = this.tag32;
        int nextStep = base + 117;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag32;
    }
    public HashMap<String,String> getTag33()
    {
        int step = flowSeed + 117;
        flowCounter = step % 128;
        // Returns only when flowSeed is odd. Example: after getTag20 leaves flowSeed at 91, the
        // sum is 208, tag33 is returned and flowCounter becomes 80.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else return tag33;
    }

    public HashMap<String,String> getTag34()
    {
        int base = flowSeed;
        int step = base + 25;
        flowCounter = step % 128;
        // Returns only when flowSeed is odd.
        if (step % 2 == 0) {
            HashMap<String,String> tag34 = this.tag34;
            base += 7;
            flowCounter = base % 128;
            int parity = base % 2;
            return tag34;
        }
        else
            throw new NullPointerException();
    }

    public HashMap<String,String> getTag35()
    {
        int step = flowCounter + 57;
        int next = step % 128;
        flowSeed = next;
        HashMap<String,String> tag35;
        // An even flowCounter throws ArithmeticException. Otherwise next is odd, next + 61 is even
        // and the map is returned, so the NullPointerException branch is never reached.
        if (step % 2 == 0)
        {
            tag35 = this.tag35;
            throw new ArithmeticException("/ by zero");
        }
        else
            tag35 = this.tag35;
        next += 61;
        flowCounter = next % 128;
        if (!(next % 2 == 0))
            throw new NullPointerException();
        else
            return tag35;
    }
    public HashMap<String,String> getTag36()
    {
        int base = flowCounter;
        int step = base + 79;
        flowSeed = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag36 = this.tag36;
        int nextStep = base + 5;
        flowSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag36;
    }

    public HashMap<String,String> getTag37()
    {
        int base = flowCounter;
        int step = base + 19;
        flowSeed = step % 128;
        HashMap<String,String> tag37;
        // Returns only when flowCounter is even; otherwise throws ArithmeticException.
        if (!(step % 2 == 0)) {
            tag37 = this.tag37;
        }
        else {
            tag37 = this.tag37;
            throw new ArithmeticException("/ by zero");
        }
        base += 29;
        flowSeed = base % 128;
        int parity = base % 2;
        return tag37;
    }
    public HashMap<String,String> getTag38()
    {
        int base = flowSeed;
        int step = base + 9;
        flowCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag38 = this.tag38;
        int nextStep = base + 15;
        flowCounter = nextStep % 128;
        // flowSeed + 15 is odd exactly when flowSeed is even, and that case throws.
        if (!(nextStep % 2 == 0))
            throw new NullPointerException();
        return tag38;
    }

    public HashMap<String,String> getTag39()
    {
        int step = flowCounter + 109;
        flowSeed = step % 128;
        // Returns only when flowCounter is even.
        if (step % 2 == 0)
            throw new NullPointerException();
        else
            return tag39;
    }
    public HashMap<String,String> getTag40()
    {
        int step = flowSeed + 55;
        int next = step % 128;
        flowCounter = next;
        // Returns only when flowSeed is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else { HashMap<String,String> tag40 = this.tag40;
            next += 13;
            flowSeed = next % 128;
            int parity = next % 2; return tag40;
        }

    }
    public HashMap<String,String> getTag41()
    {
        int step = flowSeed + 125;
        int next = step % 128;
        flowCounter = next;
        // Returns only when flowSeed is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else { HashMap<String,String> tag41 = this.tag41;
            next += 43;
            flowSeed = next % 128;
            int parity = next % 2; return tag41; }

    }

    public HashMap<String,String> getTag42()
    {
        int step = flowSeed + 1;
        int next = step % 128;
        flowCounter = next;
        // Returns only when flowSeed is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else { HashMap<String,String> tag42 = this.tag42;
            next += 113;
            flowSeed = next % 128;
            int parity = next % 2; return tag42; }

    }
    public HashMap<String,String> getTag43()
    {
        int step = flowSeed + 71;
        int next = flowCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag43 = this.tag43;
        int nextStep = next + 15;
        flowSeed = nextStep % 128;
        // next + 15 equals flowSeed + 86 before the modulo, so this returns only when flowSeed is
        // odd.
        if (!(nextStep % 2 == 0) )
            return tag43;
        else
            throw new NullPointerException();
    }

    public HashMap<String,String> getTag44()
    {
        int step = flowCounter + 41;
        flowSeed = step % 128;
        // Returns only when flowCounter is even.
        if (!(step % 2 == 0) )
            return tag44;
        else
            throw new NullPointerException();

    }
    public HashMap<String,String> getTag45()
    {
        int step = flowSeed + 21;
        flowCounter = step % 128;
        // Returns only when flowSeed is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else
            return tag45;

    }
    public HashMap<String,String> getTag46()
    {
        int step = flowCounter + 21;
        int next = step % 128;
        flowSeed = next;
        // Returns only when flowCounter is even.
        if (!(step % 2 == 0)){
            HashMap<String,String> tag46 = this.tag46;
            next += 119;
            flowCounter = next % 128;

            int parity = next % 2; return tag46;
        }
        else
            throw new NullPointerException();
    }
    public HashMap<String,String> getTag47()
    {
        int base = flowCounter;
        int step = base + 79;
        flowSeed = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag47 = this.tag47;
        int nextStep = base + 71;
        flowSeed = nextStep % 128;
        // Returns only when flowCounter is even; otherwise throws ArithmeticException.
        if (!(nextStep % 2 == 0) )
        return tag47;
        else
        throw new ArithmeticException("/ by zero");
    }

    public HashMap<String,String> getTag48()
    {
        int step = flowSeed + 105;
        flowCounter = step % 128;
        // Returns only when flowSeed is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else {
            return tag48;
        }

    }
    public HashMap<String,String> getTag49()
    {
        int step = flowCounter + 13;
        int next = flowSeed = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag49 = this.tag49;
        int nextStep = next + 101;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag49;
    }
    public HashMap<String,String> getTag50()
    {
        int step = flowCounter + 123;
        int next = flowSeed = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag50 = this.tag50;
        int nextStep = next + 51;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag50;
    }
    public HashMap<String,String> getTag51()
    {
        int step = flowSeed + 91;
        int next = flowCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag51 = this.tag51;
        int nextStep = next + 51;
        flowSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag51;
    }
    public String getTag65()
    {
        int step = flowCounter + 53;
        int next = flowSeed = step % 128;
        int parity = step % 2;
        String tag65 = this.tag65;
        int nextStep = next + 7;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag65;
    }

    public String getTag66()
    {
        int step = flowCounter + 121;
        int next = flowSeed = step % 128;
        int parity = step % 2;
        String tag66 = this.tag66;
        int nextStep = next + 121;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag66;
    }
    public String getTag67()
    {
        int base = flowCounter;
        int step = base + 89;
        flowSeed = step % 128;
        int parity = step % 2;
        String tag67 = this.tag67;
        int nextStep = base + 83;
        flowSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag67;
    }

    public String getTag68()
    {
        int step = flowCounter + 83;
        flowSeed = step % 128;
        // Returns only when flowCounter is even.
        if (step % 2 == 0)
            throw new NullPointerException();
        else {
            return tag68;
        }

    }
    public String getTag69()
    {
        int step = flowCounter + 41;
        int next = flowSeed = step % 128;
        int parity = step % 2;
        String tag69 = this.tag69;
        int nextStep = next + 97;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag69;
    }
    public String getTag70()
    {
        int base = flowSeed;
        int step = base + 75;
        flowCounter = step % 128;
        int parity = step % 2;
        String tag70 = this.tag70;
        int nextStep = base + 87;
        flowCounter = nextStep % 128;
        // Returns only when flowSeed is odd.
        if (nextStep % 2 == 0){
            return tag70;
        }
        else {
            throw new NullPointerException();
        }

    }

    public String getTag71()
    {
        int base = flowSeed;
        int step = base + 43;
        flowCounter = step % 128;
        int parity = step % 2;
        // 43 and 113 are both odd, so an even parity here makes base even too. The value is
        // returned exactly when flowSeed is odd, and only the outer NullPointerException can be
        // reached.
        if (parity == 0) {
            String tag71 = this.tag71;
            base += 113;
            flowCounter = base % 128;
            if (base % 2 == 0)
                return tag71;
            throw new NullPointerException();
        }
        else
            throw new NullPointerException();

    }
    public String getTag72()
    {
        int step = flowCounter + 45;
        int next = flowSeed = step % 128;
        int parity = step % 2;
        String tag72 = this.tag72;
        int nextStep = next + 77;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag72;
    }

    public String getTag73()
    {
        int step = flowCounter + 115;
        flowSeed = step % 128;
        // Returns only when flowCounter is even.
        if (step % 2 == 0)
            throw new NullPointerException();
        else {
            return tag73;
        }

    }

    public String getTag74()
    {
        int base = flowCounter;
        int step = base + 111;
        flowSeed = step % 128;
        int parity = step % 2;
        String tag74 = this.tag74;
        int nextStep = base + 103;
        flowSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag74;
    }
    public String getTag75()
    {
        int step = flowSeed + 13;
        flowCounter = step % 128;
        // Returns only when flowSeed is odd.
        if (step % 2 == 0)
            return tag75;
        else
            throw new NullPointerException();

    }
    public String getTag76()
    {
        int base = flowSeed;
        int step = base + 99;
        flowCounter = step % 128;
        int parity = step % 2;
        String tag76 = this.tag76;
        int nextStep = base + 47;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag76;
    }

    public String getTag77()
    {
        int base = flowSeed;
        int step = base + 105;
        flowCounter = step % 128;
        int parity = step % 2;
        String tag77 = this.tag77;
        int nextStep = base + 25;
        flowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag77;
    }

}
