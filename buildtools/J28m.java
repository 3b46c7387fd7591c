/*
 * Builds a JSON table from JIS X 0208 two-byte codes to Unicode by decoding every row and cell
 * from 0x21 to 0x7E with the JDK's charset. It keeps only codes that decode to a single character.
 */
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.nio.file.*;

/** Writes j28m.json (JIS X 0208 code -> Unicode) from the JDK's own x-JIS0208 charset. Usage: java J28m.java OUT */
public class J28m {
    public static void main(String[] a) throws Exception {
        // Errors are reported rather than replaced, so unmapped codes throw and are skipped; reset
        // clears the decoder between codes.
        CharsetDecoder d = Charset.forName("x-JIS0208").newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
        StringBuilder s = new StringBuilder("[");
        for (int r = 0x21; r <= 0x7E; r++)
            for (int c = 0x21; c <= 0x7E; c++) {
                String u;
                try { u = d.reset().decode(ByteBuffer.wrap(new byte[]{(byte) r, (byte) c})).toString(); }
                catch (CharacterCodingException e) { continue; }
                if (u.length() != 1 || u.charAt(0) == '\uFFFD') continue;
                if (s.length() > 1) s.append(',');
                s.append(String.format("{\"codepoint\":\"0x%02X%02X\",\"unicode\":\"0x%04X\"}", r, c, (int) u.charAt(0)));
            }
        Path p = Paths.get(a[0]);
        if (p.getParent() != null) Files.createDirectories(p.getParent());
        Files.writeString(p, s.append("]\n"));
    }
}
