/*
 * Maps shell32's ShellExecuteEx for JNA. The Unicode options bind it to the wide-character entry
 * point and pass strings as UTF-16, which matches the WString fields.
 */
package com.example.runasadmin;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinDef.HINSTANCE;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinReg.HKEY;
import com.sun.jna.Library;
import com.sun.jna.win32.W32APIOptions;

/**
 * The part of shell32 that RunAsAdmin calls: ShellExecuteEx with Windows' SHELLEXECUTEINFOW.
 */
public interface Shell32X extends Library {
    Shell32X INSTANCE = Native.load("shell32", Shell32X.class, W32APIOptions.UNICODE_OPTIONS);

    boolean ShellExecuteEx(SHELLEXECUTEINFO lpExecInfo);

    /**
     * JNA lays the fields out in this order, which must match the Windows structure exactly or
     * ShellExecuteEx reads the wrong members.
     */
    @Structure.FieldOrder({"cbSize", "fMask", "hwnd", "lpVerb", "lpFile", "lpParameters", "lpDirectory",
            "nShow", "hInstApp", "lpIDList", "lpClass", "hkeyClass", "dwHotKey", "hMonitor", "hProcess"})
    class SHELLEXECUTEINFO extends Structure {
        // ShellExecuteEx takes cbSize to be the native size of the structure, which size()
        // computes from this layout.
        public int cbSize = size();
        public int fMask;
        public HWND hwnd;
        public WString lpVerb;
        public WString lpFile;
        public WString lpParameters;
        public WString lpDirectory;
        public int nShow;
        public HINSTANCE hInstApp;
        public Pointer lpIDList;
        public WString lpClass;
        public HKEY hkeyClass;
        public int dwHotKey;
        public HANDLE hMonitor;
        public HANDLE hProcess;
    }
}
