/* Stand-in for the Windows shell's elevation (shell32.dll ShellExecuteExW), loaded by JNA as libshell32.so. */
/*
 * RunAsAdmin asks ShellExecuteEx to run cmd.exe with lpParameters = /c "<command line>" and the
 * verb "runas". This library elevates nothing: it takes lpParameters, does what cmd.exe /c does with
 * it (drop "/c", then the first and the last quote of the rest) and runs that line with /bin/sh -c
 * without waiting for it. It sets hInstApp above 32 (success) and returns TRUE.
 * JNA (W32APIOptions) passes WString fields as wchar_t*, which is UTF-32 on Linux: converted to UTF-8.
 * Build: gcc -shared -fPIC -o <dir>/libshell32.so stubs/shell32.c
 */
#include <signal.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>
#include <wchar.h>

typedef struct {            /* Windows SHELLEXECUTEINFOW, as JNA lays it out on 64-bit Linux */
    uint32_t cbSize;        /* DWORD */
    uint32_t fMask;         /* ULONG */
    void *hwnd;
    const wchar_t *lpVerb;
    const wchar_t *lpFile;
    const wchar_t *lpParameters;
    const wchar_t *lpDirectory;
    int nShow;
    void *hInstApp;
    void *lpIDList;
    const wchar_t *lpClass;
    void *hkeyClass;
    uint32_t dwHotKey;      /* DWORD */
    void *hIconOrMonitor;
    void *hProcess;
} SHELLEXECUTEINFOW;

/* UTF-32 (wchar_t on Linux) to a malloc'ed UTF-8 string. */
static char *to_utf8(const wchar_t *w) {
    size_t n = w ? wcslen(w) : 0, j = 0;
    char *s = malloc(n * 4 + 1);
    if (!s) return NULL;
    for (size_t i = 0; i < n; i++) {
        uint32_t c = (uint32_t)w[i];
        if (c > 0x10FFFF || (c >= 0xD800 && c <= 0xDFFF)) c = 0xFFFD;
        if (c < 0x80) s[j++] = (char)c;
        else if (c < 0x800) { s[j++] = 0xC0 | (c >> 6); s[j++] = 0x80 | (c & 0x3F); }
        else if (c < 0x10000) { s[j++] = 0xE0 | (c >> 12); s[j++] = 0x80 | ((c >> 6) & 0x3F); s[j++] = 0x80 | (c & 0x3F); }
        else { s[j++] = 0xF0 | (c >> 18); s[j++] = 0x80 | ((c >> 12) & 0x3F); s[j++] = 0x80 | ((c >> 6) & 0x3F); s[j++] = 0x80 | (c & 0x3F); }
    }
    s[j] = 0;
    return s;
}

/* What cmd.exe /c does with its line: drop "/c", then the first and the last quote. In place. */
static char *cmd_line(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    if (s[0] == '/' && (s[1] == 'c' || s[1] == 'C') && (s[2] == ' ' || s[2] == '\t' || !s[2]))
        s += s[2] ? 3 : 2;
    char *first = strchr(s, '"'), *last = strrchr(s, '"');
    if (first && last && last != first) {
        memmove(last, last + 1, strlen(last + 1) + 1);
        memmove(first, first + 1, strlen(first + 1) + 1);
    }
    return s;
}

int ShellExecuteExW(SHELLEXECUTEINFOW *info) {
    if (!info) return 0;
    char *buf = to_utf8(info->lpParameters ? info->lpParameters : info->lpFile);
    if (!buf) return 0;
    char *line = cmd_line(buf);
    pid_t pid = fork();
    if (pid < 0) { free(buf); return 0; }
    if (pid == 0) {                     /* child: detach, start the grandchild, leave at once */
        setsid();
        if (fork() == 0) {
            sigset_t none;
            struct sigaction dfl;
            memset(&dfl, 0, sizeof dfl);
            dfl.sa_handler = SIG_DFL;
            sigaction(SIGPIPE, &dfl, NULL);
            sigemptyset(&none);
            sigprocmask(SIG_SETMASK, &none, NULL);
            long max = sysconf(_SC_OPEN_MAX);
            for (int fd = 3; fd < (max > 0 && max < 65536 ? max : 65536); fd++) close(fd);
            execl("/bin/sh", "sh", "-c", line, (char *)NULL);
            _exit(127);
        }
        _exit(0);
    }
    waitpid(pid, NULL, 0);              /* reap the child; the grandchild belongs to init */
    free(buf);
    info->hInstApp = (void *)42;
    return 1;
}

int ShellExecuteEx(SHELLEXECUTEINFOW *info) { return ShellExecuteExW(info); }
