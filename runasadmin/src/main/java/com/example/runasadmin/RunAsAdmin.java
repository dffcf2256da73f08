/*
 * Starts an external command with a debug flag, cache directory and port as its arguments, either
 * directly or elevated through the Windows shell via JNA. The elevated path first trims an
 * oversized log file, then builds a cmd.exe command line whose arguments pass through quoteForCmd,
 * and raises an exception if the shell call fails.
 */
package com.example.runasadmin;

import com.sun.jna.WString;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;

public class RunAsAdmin {
    public static void executeNormal(String command, Boolean isDebug, String cacheDir, Number port, String logFile) {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command, String.valueOf(isDebug), "\"" + cacheDir + "\"", port.toString())
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                    .redirectError(ProcessBuilder.Redirect.INHERIT);

            // The child's output and errors go to this process's own streams, and the child is
            // started without waiting for it to finish.
            processBuilder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void executeAsAdministrator(String command, Boolean isDebug, String cacheDir, Number port, String logFile) {
        File f = new File(logFile);
        // A log over 1 MB is cut down to its last 5 KB
        if (f.length() > 1024 * 1024) {
            Random rn = new Random();
            // nextInt() can be negative, so i lies between -999 and 999, giving names such as
            // "app.log.tmp-42".
            int i = rn.nextInt() % 1000;
            File tmp = new File(logFile + ".tmp" + i);
            try (InputStream ir = Files.newInputStream(f.toPath())) {
                // For a 2,000,000-byte log this skips 1,994,880 bytes, leaving 5,120 to copy.
                ir.skip(f.length() - (5 * 1024));
                try (OutputStream ow = Files.newOutputStream(tmp.toPath())) {
                    ow.write(ir.readAllBytes());
                }
                // The trimmed copy replaces the log, closed first, as Windows replaces no open file;
                // on any failure the temporary file is deleted.
                ir.close();
                Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {
                tmp.delete();
            }
        }
        // Runs the command elevated through cmd.exe, appending its output to the log
        Shell32X.SHELLEXECUTEINFO execInfo = new Shell32X.SHELLEXECUTEINFO();
        execInfo.lpFile = new WString("cmd.exe");
        // The whole line is wrapped in one extra pair of quotes, which cmd /c strips, so the inner
        // quoted arguments survive, e.g. /c ""C:\a b\x.exe" "true" "C:\c" "8080" >> "C:\l.txt"
        // 2>&1".
        execInfo.lpParameters = new WString(String.join(" ",
                "/c",
                "\"" + String.join(" ",
                quoteForCmd(command),
                "\"" + isDebug + "\"",
                quoteForCmd(cacheDir),
                "\"" + port + "\"",
                ">>",
                quoteForCmd(logFile),
                "2>&1" ) + "\""));
        execInfo.nShow = WinUser.SW_HIDE;
        execInfo.fMask = Shell32.SEE_MASK_NOCLOSEPROCESS;
        // The "runas" verb asks Windows for administrator rights, showing the elevation prompt.
        execInfo.lpVerb = new WString("runas");
        boolean result = Shell32X.INSTANCE.ShellExecuteEx(execInfo);
        if (!result) {
            // This is reached, for example, when the user declines the elevation prompt.
            int lastError = Kernel32.INSTANCE.GetLastError();
            String errorMessage = Kernel32Util.formatMessageFromLastErrorCode(lastError);
            throw new RuntimeException("Error performing elevation: " + lastError + ": " + errorMessage + " (apperror=" + execInfo.hInstApp + ")");
        }
        // The mask hands back the process's handle, which nothing here uses.
        if (execInfo.hProcess != null) Kernel32.INSTANCE.CloseHandle(execInfo.hProcess);
    }

    private static String quoteForCmd(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A double quote would end the surrounding quotes early, so it and control characters
            // are rejected rather than escaped.
            if (c == '"' || c < 0x20) {
                throw new IllegalArgumentException("Invalid character in argument: " + value);
            }
        }
        return "\"" + value + "\"";
    }
}
