/*
 * Runs RunAsAdmin's two launch paths against a shell script that each test writes as the binary.
 * The tests check the arguments it receives, the trimming of an oversized log before a launch, and
 * the refusal of any argument that holds a quote or control character. Results are read by polling
 * files, since the launches return before the script finishes.
 */
package com.example.runasadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

public class RunAsAdminTest {
    // A stand-in binary in its own folder under target/: it prints its arguments, one per line.
    private final File dir = newDir();
    private final File binary = new File(dir, "tunnel.sh");
    private final File log = new File(dir, "log.txt");

    private static File newDir() {
        try {
            return Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "run").toFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void script(String body) throws Exception {
        Files.writeString(binary.toPath(), "#!/bin/sh\n" + body + "\n");
        assertTrue(binary.setExecutable(true));
    }

    private String waitFor(File f, String end) throws Exception {
        // Polls up to 200 times at 100 ms, about 20 s, until the file ends with end, then reads
        // whatever is there.
        for (int i = 0; i < 200 && !(f.exists() && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).endsWith(end)); i++) Thread.sleep(100);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void executeNormalStartsTheBinaryWithItsArguments() throws Exception {
        File out = new File(dir, "args.txt");
        // Writing to a .part file and then moving it means the poll never sees a half-written file
        // that already ends in a newline.
        script("printf '%s\\n' \"$@\" > '" + out + ".part' && mv '" + out + ".part' '" + out + "'");
        RunAsAdmin.executeNormal(binary.getPath(), false, "/cache dir", 4321, log.getPath());
        // The cache path arrives as one argument with its quotes kept and its space intact.
        assertEquals("false\n\"/cache dir\"\n4321\n", waitFor(out, "\n"));
    }

    @Test
    public void executeAsAdministratorRunsTheQuotedLineThroughCmdAppendingToTheLog() throws Exception {
        script("printf '%s\\n' \"$@\" END");
        String cache = new File(dir, "کش با فاصله").getPath();
        RunAsAdmin.executeAsAdministrator(binary.getPath(), true, cache, 4321, log.getPath());
        // Through this path the quotes are gone: the path with spaces and non-Latin letters
        // arrives bare, and the output is appended to the log.
        assertEquals("true\n" + cache + "\n4321\nEND\n", waitFor(log, "END\n"));
    }

    @Test
    public void aLogOver1MbIsCutToItsLast5KbFirst() throws Exception {
        script("echo END");
        byte[] big = new byte[1024 * 1024 + 1];
        Arrays.fill(big, (byte) 'a');
        // The file is 1 MB plus one byte and only its last 5 KB are z, so after the cut exactly
        // 5120 z characters remain before the script's END.
        Arrays.fill(big, big.length - 5 * 1024, big.length, (byte) 'z');
        Files.write(log.toPath(), big);
        RunAsAdmin.executeAsAdministrator(binary.getPath(), false, dir.getPath(), 1, log.getPath());
        assertEquals("z".repeat(5 * 1024) + "END\n", waitFor(log, "END\n"));
        // At exactly 1 MB nothing is cut.
        Files.write(log.toPath(), Arrays.copyOf(big, 1024 * 1024));
        RunAsAdmin.executeAsAdministrator(binary.getPath(), false, dir.getPath(), 1, log.getPath());
        // 1048576 bytes plus the four of END and its newline.
        assertEquals(1024 * 1024 + 4, waitFor(log, "END\n").length());
    }

    @Test
    public void aQuoteOrAControlCharacterInAnArgumentIsRefused() throws Exception {
        File ran = new File(dir, "ran");
        script("touch '" + ran + "'");
        String ok = binary.getPath(), cache = dir.getPath(), logPath = log.getPath();
        String[][] bad = {{ok + "\"", cache, logPath}, {ok, cache + "\n", logPath}, {ok, cache, logPath + "\t"}, {ok, "a\"&b", logPath}};
        for (String[] a : bad) {
            assertThrows(IllegalArgumentException.class, () -> RunAsAdmin.executeAsAdministrator(a[0], false, a[1], 1, a[2]));
        }
        // Gives any script that did start time to create ran before the check.
        Thread.sleep(500);
        assertFalse(ran.exists());
    }
}
