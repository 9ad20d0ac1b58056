/*
 * Computes a SHA-1 hash of the bytes fed in through update, using the standard initial values,
 * round functions and padding. Bytes are packed four to a word in words, and each full 64-byte
 * block runs transform. transform swaps those words to big-endian during the first 16 rounds,
 * expands the later ones in place in the same 16-word buffer, and adds the result into state.
 * finish pads the input and fills digest, and getBytes returns those 20 bytes; call reset before
 * hashing a new message.
 */
package Rise;

import java.io.ByteArrayOutputStream;

public final class Sha1Digest
{
    /**
     * The five running hash words, set by reset and added to after each block.
     */
    private int[] state;

    /**
     * Counts bits, not bytes: updateByte adds 8 per byte, and finish appends the total as the
     * message length.
     */
    private long byteCount;

    /**
     * Filled by finish; reset replaces it with a new zeroed array, so a reference held from before
     * keeps the old hash.
     */
    public byte[] digest;

    /**
     * The current 64-byte block as 16 words; bytes go in little-endian and transform turns them
     * around in place.
     */
    private int[] words;

    /**
     * Position 0 to 63 in the current block; reaching 64 runs transform and starts a new block.
     */
    private int blockOffset;

    /**
     * Working copy of state that the 80 rounds change.
     */
    int[] work;

    /**
     * Allocates the arrays and calls reset, so a new object is ready for update.
     */
    public Sha1Digest()
    {
        this.state = new int[5];
        this.byteCount = 0;
        this.words = new int[16];
        this.work = new int[5];
        this.state = new int[5];
        byteCount = 0L;
        words = (words == null) ? new int[16] : words;
        digest = new byte[20];
        reset();
    }

    /**
     * Feeds len bytes starting at offset; offset + len must lie within block, or the array access
     * throws partway after some bytes have already been hashed.
     */
    public synchronized final void update(byte[] block, int offset, int len)
    {
        for (int i = 0; i < len; i++)
        {
            updateByte(block[i + offset]);
        }
    }

    private synchronized void updateAll(byte[] block)
    {
        update(block, 0, block.length);
    }

    /**
     * numBits is 1, 5, 8, 24 or 30 here; >>> keeps the bits that wrap around free of sign
     * extension.
     */
    private static int rotateLeft(int value, int numBits)
    {
        return (value << numBits) | (value >>> (32 - numBits)); // 32-bit word = 32
    }

    /**
     * Reverses the byte order of words[i] in place and returns it: 0x11223344 rotated left 24 is
     * 0x44112233, masked to 0x44002200; rotated left 8 it is 0x22334411, masked to 0x00330011;
     * together they give 0x44332211. The write back matters because expandWord later reads these
     * words as big-endian.
     */
    private int byteSwapWord(int i)
    {
        words[i] =
            (rotateLeft(words[i], 24) & 0xFF00FF00) | // Rotate to get bytes 3 and 1 into position,
            (rotateLeft(words[i], 8) & 0x00FF00FF); // mask them, and OR them back together.
        return words[i];
    }

    /**
     * Builds schedule word i from words i-3, i-8, i-14 and i-16, keeping only the last 16 in a
     * ring. For i = 20 the slots read are 1, 12, 6 and 4, and the result overwrites slot 4, whose
     * word 4 is no longer needed.
     */
    private int expandWord(int i)
    {
        words[i & 15] = rotateLeft(words[(i + 13) & 15] ^ words[(i + 8) & 15] ^ words[(i + 2) & 15] ^ words[i & 15], 1);
        return words[i & 15];
    }

    /**
     * One step of rounds 0 to 15: the choice function (b picks bits from c or d), the byte-swapped
     * block word and the first constant are added into e, and b is rotated by 30. Callers shift
     * the index arguments instead of moving values between variables.
     */
    private void roundF1Direct(int[] w, int a, int b, int c, int d, int e, int word)
    {
        w[e] += ((w[b] & (w[c] ^ w[d])) ^ w[d]) + byteSwapWord(word) + 0x5A827999 + rotateLeft(w[a], 5);
        w[b] = rotateLeft(w[b], 30);
    }

    /**
     * The same step for rounds 16 to 19, where the word comes from the expanded schedule.
     */
    private void roundF1Expanded(int[] w, int a, int b, int c, int d, int e, int word)
    {
        w[e] += ((w[b] & (w[c] ^ w[d])) ^ w[d]) + expandWord(word) + 0x5A827999 + rotateLeft(w[a], 5);
        w[b] = rotateLeft(w[b], 30);
    }

    /**
     * Rounds 20 to 39 use the parity of b, c and d.
     */
    private void roundF2(int[] w, int a, int b, int c, int d, int e, int word)
    {
        w[e] += (w[b] ^ w[c] ^ w[d]) + expandWord(word) + 0x6ED9EBA1 + rotateLeft(w[a], 5);
        w[b] = rotateLeft(w[b], 30);
    }

    /**
     * Rounds 40 to 59 use the majority of b, c and d; subtracting 0x70E44324 equals adding
     * 0x8F1BBCDC modulo 2^32.
     */
    private void roundF3(int[] w, int a, int b, int c, int d, int e, int word)
    {
        w[e] += (((w[b] | w[c]) & w[d]) | (w[b] & w[c])) + expandWord(word) - 0x70E44324 + rotateLeft(w[a], 5);
        w[b] = rotateLeft(w[b], 30);
    }

    /**
     * Rounds 60 to 79 use parity again; subtracting 0x359D3E2A equals adding 0xCA62C1D6 modulo
     * 2^32.
     */
    private void roundF4(int[] w, int a, int b, int c, int d, int e, int word)
    {
        w[e] += (w[b] ^ w[c] ^ w[d]) + expandWord(word) - 0x359D3E2A + rotateLeft(w[a], 5);
        w[b] = rotateLeft(w[b], 30);
    }

    /**
     * Runs the 80 rounds on a copy of state. Each call shifts the five indexes by one place
     * (0,1,2,3,4 then 4,0,1,2,3 and so on), which rotates the working values without copying them,
     * and the pattern repeats every five calls. The first 16 calls must use roundF1Direct so each
     * block word is byte-swapped exactly once before expansion reads it.
     */
    private void transform()
    {
        work[0] = state[0];
        work[1] = state[1];
        work[2] = state[2];
        work[3] = state[3];
        work[4] = state[4];
        roundF1Direct(work, 0, 1, 2, 3, 4, 0);
        roundF1Direct(work, 4, 0, 1, 2, 3, 1);
        roundF1Direct(work, 3, 4, 0, 1, 2, 2);
        roundF1Direct(work, 2, 3, 4, 0, 1, 3);
        roundF1Direct(work, 1, 2, 3, 4, 0, 4);
        roundF1Direct(work, 0, 1, 2, 3, 4, 5);
        roundF1Direct(work, 4, 0, 1, 2, 3, 6);
        roundF1Direct(work, 3, 4, 0, 1, 2, 7);
        roundF1Direct(work, 2, 3, 4, 0, 1, 8);
        roundF1Direct(work, 1, 2, 3, 4, 0, 9);
        roundF1Direct(work, 0, 1, 2, 3, 4, 10);
        roundF1Direct(work, 4, 0, 1, 2, 3, 11);
        roundF1Direct(work, 3, 4, 0, 1, 2, 12);
        roundF1Direct(work, 2, 3, 4, 0, 1, 13);
        roundF1Direct(work, 1, 2, 3, 4, 0, 14);
        roundF1Direct(work, 0, 1, 2, 3, 4, 15);
        roundF1Expanded(work, 4, 0, 1, 2, 3, 16);
        roundF1Expanded(work, 3, 4, 0, 1, 2, 17);
        roundF1Expanded(work, 2, 3, 4, 0, 1, 18);
        roundF1Expanded(work, 1, 2, 3, 4, 0, 19);
        roundF2(work, 0, 1, 2, 3, 4, 20);
        roundF2(work, 4, 0, 1, 2, 3, 21);
        roundF2(work, 3, 4, 0, 1, 2, 22);
        roundF2(work, 2, 3, 4, 0, 1, 23);
        roundF2(work, 1, 2, 3, 4, 0, 24);
        roundF2(work, 0, 1, 2, 3, 4, 25);
        roundF2(work, 4, 0, 1, 2, 3, 26);
        roundF2(work, 3, 4, 0, 1, 2, 27);
        roundF2(work, 2, 3, 4, 0, 1, 28);
        roundF2(work, 1, 2, 3, 4, 0, 29);
        roundF2(work, 0, 1, 2, 3, 4, 30);
        roundF2(work, 4, 0, 1, 2, 3, 31);
        roundF2(work, 3, 4, 0, 1, 2, 32);
        roundF2(work, 2, 3, 4, 0, 1, 33);
        roundF2(work, 1, 2, 3, 4, 0, 34);
        roundF2(work, 0, 1, 2, 3, 4, 35);
        roundF2(work, 4, 0, 1, 2, 3, 36);
        roundF2(work, 3, 4, 0, 1, 2, 37);
        roundF2(work, 2, 3, 4, 0, 1, 38);
        roundF2(work, 1, 2, 3, 4, 0, 39);
        roundF3(work, 0, 1, 2, 3, 4, 40);
        roundF3(work, 4, 0, 1, 2, 3, 41);
        roundF3(work, 3, 4, 0, 1, 2, 42);
        roundF3(work, 2, 3, 4, 0, 1, 43);
        roundF3(work, 1, 2, 3, 4, 0, 44);
        roundF3(work, 0, 1, 2, 3, 4, 45);
        roundF3(work, 4, 0, 1, 2, 3, 46);
        roundF3(work, 3, 4, 0, 1, 2, 47);
        roundF3(work, 2, 3, 4, 0, 1, 48);
        roundF3(work, 1, 2, 3, 4, 0, 49);
        roundF3(work, 0, 1, 2, 3, 4, 50);
        roundF3(work, 4, 0, 1, 2, 3, 51);
        roundF3(work, 3, 4, 0, 1, 2, 52);
        roundF3(work, 2, 3, 4, 0, 1, 53);
        roundF3(work, 1, 2, 3, 4, 0, 54);
        roundF3(work, 0, 1, 2, 3, 4, 55);
        roundF3(work, 4, 0, 1, 2, 3, 56);
        roundF3(work, 3, 4, 0, 1, 2, 57);
        roundF3(work, 2, 3, 4, 0, 1, 58);
        roundF3(work, 1, 2, 3, 4, 0, 59);
        roundF4(work, 0, 1, 2, 3, 4, 60);
        roundF4(work, 4, 0, 1, 2, 3, 61);
        roundF4(work, 3, 4, 0, 1, 2, 62);
        roundF4(work, 2, 3, 4, 0, 1, 63);
        roundF4(work, 1, 2, 3, 4, 0, 64);
        roundF4(work, 0, 1, 2, 3, 4, 65);
        roundF4(work, 4, 0, 1, 2, 3, 66);
        roundF4(work, 3, 4, 0, 1, 2, 67);
        roundF4(work, 2, 3, 4, 0, 1, 68);
        roundF4(work, 1, 2, 3, 4, 0, 69);
        roundF4(work, 0, 1, 2, 3, 4, 70);
        roundF4(work, 4, 0, 1, 2, 3, 71);
        roundF4(work, 3, 4, 0, 1, 2, 72);
        roundF4(work, 2, 3, 4, 0, 1, 73);
        roundF4(work, 1, 2, 3, 4, 0, 74);
        roundF4(work, 0, 1, 2, 3, 4, 75);
        roundF4(work, 4, 0, 1, 2, 3, 76);
        roundF4(work, 3, 4, 0, 1, 2, 77);
        roundF4(work, 2, 3, 4, 0, 1, 78);
        roundF4(work, 1, 2, 3, 4, 0, 79);
        // Adding the working values back into state chains this block onto all earlier ones.
        state[0] += work[0];
        state[1] += work[1];
        state[2] += work[2];
        state[3] += work[3];
        state[4] += work[4];
    }

    /**
     * Sets the standard SHA-1 starting words and clears the length and block position; old bytes
     * left in words are overwritten by new input.
     */
    public final void reset()
    {
        state[0] = 0x67452301;
        state[1] = 0xEFCDAB89;
        state[2] = 0x98BADCFE;
        state[3] = 0x10325476;
        state[4] = 0xC3D2E1F0;
        byteCount = 0;
        digest = new byte[20];
        blockOffset = 0;
    }

    /**
     * Puts the byte at its little-endian place in the current word: blockOffset 5 goes into bits 8
     * to 15 of words[1]. The old bits there are cleared first because the buffer is reused for
     * each block.
     */
    private synchronized void updateByte(byte b)
    {
        int shiftBits = 8 * (blockOffset & 3); // 8 bits per byte
        byteCount += 8;
        words[(blockOffset >> 2)] &= ~(0xFF << shiftBits);
        words[(blockOffset >> 2)] |= (int)(b & 0xFF) << shiftBits;
        blockOffset++;
        if (blockOffset == 64) //512 bits
        {
            transform();
            blockOffset = 0;
        }
    }

    public final void finish()
    {
        // The bit length is taken before padding, because padding bytes also pass through
        // updateByte and raise byteCount; it is stored most significant byte first.
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            bits[i] = (byte)((byteCount >>> (8 * (7 - i))) & 0xFF);
        }
        // Padding is one 0x80 byte, then zeros until the block holds 56 bytes; if it already holds
        // more, the zeros run through a whole extra block. The 8 length bytes then fill the block
        // and trigger the last transform.
        updateByte((byte)128); //  0x80
        while (blockOffset != 56)
        {
            updateByte((byte)0);
        }
        updateAll(bits);
        // State words are written out big-endian: digest[0] is the top byte of state[0] and
        // digest[4] the top byte of state[1].
        for (int i = 0; i < 20; i++)
        {
            digest[i] = (byte)((state[i >> 2] >> ((3 - (i & 3)) * 8)) & 0xFF);
        }
    }

    /**
     * Writes two lowercase hex digits per digest byte, high nibble first; >>> 4 followed by & 0x0F
     * gives the right nibble even for negative bytes.
     */
    private String toHexString()
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 20; i++)
        {
            char c1 = (char)((digest[i] >>> 4) & 0x0F);
            char c2 = (char)(digest[i] & 0x0F);
            c1 = (char)((c1 > 9) ? ((char)('a' + (char)(c1 - 10))) : ((char)('0' + c1)));
            c2 = (char)((c2 > 9) ? ((char)('a' + (char)(c2 - 10))) : ((char)('0' + c2)));
            buf.append(c1);
            buf.append(c2);
        }
        return buf.toString();
    }

    /**
     * Turns the hex text back into bytes two digits at a time, in five groups of eight digits, so
     * the result holds the same 20 bytes as digest in the same order. Before finish, after reset,
     * it returns 20 zero bytes.
     */
    public final byte [] getBytes()
    {
        String digest = toHexString();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String  str = digest.substring(0, 8);
        for (int i = 0; i < 8; i = i + 2)
        {
            b.write(Integer.parseInt(str.substring(i, i + 2), 16));
        }
        String str1 = digest.substring(8, 16);
        for (int i = 0; i < 8; i = i + 2)
        {
            b.write(Integer.parseInt(str1.substring(i, i + 2), 16));
        }
        str1 = digest.substring(16, 24);
        for (int i = 0; i < 8; i = i + 2)
        {
            b.write(Integer.parseInt(str1.substring(i, i + 2), 16));
        }
        str1 = digest.substring(24, 32);
        for (int i = 0; i < 8; i = i + 2)
        {
            b.write(Integer.parseInt(str1.substring(i, i + 2), 16));
        }
        str1 = digest.substring(32, 40);
        for (int i = 0; i < 8; i = i + 2)
        {
            b.write(Integer.parseInt(str1.substring(i, i + 2), 16));
        }
        return b.toByteArray();
    }
}
