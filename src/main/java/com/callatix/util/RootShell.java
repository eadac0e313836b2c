/*
 * Runs shell commands through one long-lived su process, or sh if su cannot start, and builds
 * copying, deletion, remounting, writability probes, mount lookup and owner lookup on top of it.
 * exec writes a command, then readShellOutput sends an echo of a marker and reads lines until the
 * marker returns, so each call gets only that command's output. stderr is merged into stdout, so
 * the copy helpers treat empty output as success and any error text as failure. The process,
 * reader and writer are static state shared by every call. A failure clears shellProcess so the
 * next call starts a fresh shell, and closeShell ends the shell when no command is marked busy.
 */
package com.callatix.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public final class RootShell {
    /**
     * Ends each command and marker written to the shell, and separates collected output lines.
     */
    private static String lineSeparator = "\n";
    private static BufferedReader shellReader;
    private static DataOutputStream shellWriter;

    private static Process shellProcess;
    /**
     * Set while exec is running and checked by closeShell before it closes the process.
     */
    private static boolean busy = false;

    // Wraps a value in single quotes for the shell, escaping any single quotes inside it.
    private static String shellQuote(String value) {
        // An inner quote becomes '\'' so the quoting closes, adds an escaped quote and reopens,
        // e.g. it's becomes 'it'\''s'; String.valueOf turns a null value into 'null'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * The destination is removed first so cp -R creates it fresh instead of copying into an
     * existing directory; with errors merged, any printed output means failure.
     */
    public static boolean copyDirectoryRoot(String sourcePath, String destinationPath) {
        exec("rm -R " + shellQuote(destinationPath));
        String result = exec("cp -R " + shellQuote(sourcePath) + " " + shellQuote(destinationPath)).replace("\n", "");
        if (result.equals("")) {
            return true;
        }
        return false;
    }

    public static boolean copyFileWithTempPaths(String sourcePath, String destinationPath, String tempPath) {
        return copyFileWithTemp(new File(sourcePath), new File(destinationPath), new File(tempPath));
    }

    public static synchronized String exec(String command) {
        busy = true;
        try {
            startShell();
            // No flush here; readShellOutput flushes after writing its marker, which sends both.
            shellWriter.writeBytes(command + lineSeparator);
        } catch (Exception e) {
            // If the shell cannot be started or written to, one more write is tried on a new
            // shell; that path returns the error's text if it also fails.
            shellProcess = null;
            // The fallback resets busy itself on both outcomes.
            return execFallback(command);
        }
        String output = readShellOutput();
        busy = false;
        return output;
    }

    /**
     * Counts 0 to 2: one for /data being writable and one for /system/app after /system is
     * remounted read-write. /system is set back to read-only only when the probe succeeded.
     */
    public static int checkWritablePartitions() {
        int result = 0;
        startShell();

        if(isWritable("/data")) {
            ++result;
        }

        remountReadWrite("/system");

        if(isWritable("/system/app")) {
            ++result;

            remountReadOnly("/system");
        }

        return  result;
    }

    public static synchronized void closeShell() {
        if (!busy) {
            try {
                shellWriter.close();
                // Closing the shell's input gives it end of input so it exits, and waitFor blocks
                // until it has.
                shellProcess.waitFor();
                shellProcess.destroy();
            }
            catch (Exception ex) {
            }
            shellProcess = null;
            System.gc();
        }
    }

    /**
     * Copies in 4096-byte chunks and returns true only when the source exists and the destination
     * ends up the same length; an existing destination is deleted first.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored"})
    private static boolean copyFile(File sourceFile, File destinationFile) {
        boolean result = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        if (sourceFile.exists()) {
            if (destinationFile.exists()) {
                destinationFile.delete();
            }
            try {
                inputStream = new FileInputStream(sourceFile);
                outputStream = new FileOutputStream(destinationFile);
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of stream; a zero read also ends the loop.
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                }
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                }
            }
            catch (Exception e) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                }
                try {
                    outputStream.close();
                }
                catch (IOException ex) {
                }
            }
            catch (Throwable th) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                }
                try {
                    outputStream.close();
                }
                catch (IOException ex) {
                }
                throw th;
            }
            // This check also runs after a caught copy exception, so a partial copy is deleted and
            // false is returned.
            if (sourceFile.length() != destinationFile.length()) {
                try {
                    destinationFile.delete();
                }
                catch (Exception ex) {
                }
            }
            else {
                result = true;
            }
        }
        return result;
    }

    // Tries a plain copy, then a root copy, then both combined through a temporary file.
    public static boolean copyFileWithTemp(File sourceFile, File destinationFile, File tempDirectory) {
        // Every call uses the same "tmp.tmp" name inside tempDirectory.
        File temp = new File(tempDirectory, "tmp.tmp");
        String parentPath = destinationFile.getParent();
        File parent = new File(parentPath);
        if (!parent.exists()) {
            parent.mkdirs();
            // When the app cannot create the destination directory, it is created as root through
            // the shell.
            if (!parent.exists()) {
                exec("mkdir -p " + shellQuote(resolveEmulatedPath(parentPath)));
            }
        }

        try {
            if (copyFile(sourceFile, destinationFile)) {
                return true;
            }
        }
        catch (Exception e) {

        }

        try {
            // The emulated-path lookup runs shell commands and then closes the shell, so the root
            // copy starts a new one.
            if (copyFileAsRoot(new File(resolveEmulatedPath(sourceFile.getAbsolutePath())),
                    new File(resolveEmulatedPath(destinationFile.getAbsolutePath())))) {
                return true;
            }
        }
        catch (Exception ignored) {

        }

        try {
            // Third stage: a source the app can read goes app→temp, then root temp→destination. A
            // source only the shell can see goes root source→temp, then app temp→destination.
            if (sourceFile.exists()) {
                if (temp.exists()) {
                    temp.delete();
                }
                exec("rm " + shellQuote(destinationFile.getAbsolutePath()));
                boolean success = copyFile(sourceFile, temp) && copyFileAsRoot(temp, destinationFile);
                if (success) {
                    temp.delete();
                }
                if (success) {
                    return true;
                }
            }
            else if (!exec("ls " + shellQuote(sourceFile.getAbsolutePath())).toLowerCase(Locale.ENGLISH).contains("no such file")) {
                if (temp.exists()) {
                    temp.delete();
                }
                if (destinationFile.exists())
                {
                    destinationFile.delete();
                }

                boolean success = copyFileAsRoot(sourceFile, temp) && copyFile(temp, destinationFile);
                // On failure the temp file is left in place; the next call deletes it before
                // reusing the name.
                if (success) {
                    temp.delete();
                }
                if (success) {
                    return true;
                }
            }
        }
        catch (Exception ignored) {

        }

        return false;
    }

    private static boolean copyFileAsRoot(File source, File destination) {
        // The old destination is removed first, and with stderr merged, success means cp printed
        // nothing.
        exec("rm " + shellQuote(destination.getAbsolutePath()));
        return exec("cp " + shellQuote(source.getAbsolutePath()) + " " + shellQuote(destination.getAbsolutePath()))
                .replace("\n", "").equals("");
    }

    public static boolean remountReadWrite(String path) {
        // The first form passes the path as both device and mount point, and the second passes the
        // mount point alone; success is judged by the probe write, not by mount's output.
        exec("mount -o remount,rw " + shellQuote(path) + " " + shellQuote(path));
        exec("mount -o remount,rw " + shellQuote(path));
        return isWritable(path);
    }

    // Starts a root shell, falling back to a plain process if su is unavailable.
    private static Process startShell() {
        // An existing process is reused, so commands share one shell and its working state.
        if (shellProcess == null) {
            try {
                // Merging stderr lets readShellOutput collect error messages as normal output
                // lines.
                shellProcess = new ProcessBuilder("su").redirectErrorStream(true).start();
                shellWriter = new DataOutputStream(shellProcess.getOutputStream());
                shellReader = new BufferedReader(new InputStreamReader(shellProcess.getInputStream()));
            } catch (Exception e) {
                try {
                    // Closes the writer left from an earlier shell; the exception when there is
                    // none is swallowed.
                    shellWriter.close();
                } catch (Exception ex) {
                }
                try {
                    shellProcess = new ProcessBuilder("sh").redirectErrorStream(true).start();
                    shellWriter = new DataOutputStream(shellProcess.getOutputStream());
                    shellReader = new BufferedReader(new InputStreamReader(shellProcess.getInputStream()));
                } catch (IOException ex) {

                }
            }
        }
        // Null if neither shell started, which makes exec's write throw and go to the fallback.
        return shellProcess;
    }

    public static void remountReadOnly(String path) {
        exec("mount -o remount,ro " + shellQuote(path) + " " + shellQuote(path));
        exec("mount -o remount,ro " + shellQuote(path));
    }

    public static float bytesToMb(long bytes) {
        // Rounds to two decimals, e.g. 1,572,864 bytes is 1.5 MiB, which becomes 150 after ×100
        // and 1.5 after ÷100.
        return Math.round(bytes / 1024.0f / 1024.0f * 100.0f) / 100.0f;
    }

    /**
     * Same copy as copyDirectoryRoot, but returns the shell output with newlines removed instead
     * of a boolean.
     */
    public static String copyDirectoryOutput(String source, String destination) {
        exec("rm -R " + shellQuote(destination));
        return exec("cp -R " + shellQuote(source) + " " + shellQuote(destination)).replace("\n", "");
    }

    // Echoes a unique marker and collects output lines until the marker comes back.
    private static String readShellOutput() {
        // A millisecond timestamp serves as the end marker, so any output line that contains these
        // digits ends the read at that line.
        String outputEnd = Long.toString(System.currentTimeMillis());
        StringBuilder output = new StringBuilder();
        try {
            shellWriter.writeBytes("echo " + outputEnd + lineSeparator);
            shellWriter.flush();
            boolean done = false;
            while (!done) {
                String line = shellReader.readLine();
                // Blocks until the marker comes back. End of stream ends the loop through the
                // catch, returning what was collected; the shell has ended, so the next exec
                // starts a new one.
                if (line.contains(outputEnd)) {
                    done = true;
                } else {
                    output.append(line + lineSeparator);
                }
            }
        } catch (Exception ex) {
            shellProcess = null;
        }
        // Splitting on the marker drops anything after it in the collected text.
        return output.toString().split(outputEnd)[0];
    }

    public static String resolveSymlink(String path) {
        String result = exec("ls -l " + shellQuote(path));
        // A long listing for a symlink starts with "l" and ends "name -> target", so the trimmed
        // text after the first "->" is returned, e.g. "... sdcard -> /storage/x" gives
        // "/storage/x"; any other entry returns the path unchanged.
        if (result.startsWith("l")) {
            try {
                return result.split("->")[1].trim();
            }
            catch (Exception ex) {
            }
        }
        return path;
    }

    public static void deletePath(String path) {
        forceDelete(path);
    }

    /**
     * App-level deletion runs first, then rm -R and rm as root on the resolved path remove
     * whatever the app could not; deleteRecursive empties directories but leaves them, so rm -R
     * removes them.
     */
    public static void forceDelete(String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            } else {
                deleteRecursive(file.getAbsolutePath());
            }
        } catch (Exception ex) {
        }
        exec("rm -R " + shellQuote(resolveEmulatedPath(path)));
        exec("rm " + shellQuote(resolveEmulatedPath(path)));
    }

    /**
     * Walks from the path up through its parents and compares each one with the first
     * space-separated field of every df line, e.g. /data/app/x checks /data/app/x, then /data/app,
     * then /data. The first match is returned, or "" once "/" is reached, since "/" itself is
     * never compared.
     */
    public static String findMountPoint(String path) {
        String[] dfLines = exec("df").split("\n");
        File pathFile = new File(path);
        while (!pathFile.getAbsolutePath().equals("/")) {
            for (String dfLine : dfLines) {
                String mount = dfLine.split(" ")[0];
                if (pathFile.getAbsolutePath().equals(mount)) {
                    return pathFile.getAbsolutePath();
                }
            }
            pathFile = pathFile.getParentFile();
        }
        return "";
    }

    // Returns the column of the numeric listing entry that repeats its preceding column.
    public static String getOwner(String path) {
        String result = "";
        File file = new File(path);
        File parent = file.getParentFile();
        String[] fileList = exec("ls -a " + shellQuote(parent.getAbsolutePath())).split("\n");
        String[] fileListWithOwners = exec("ls -la -n " + shellQuote(parent.getAbsolutePath()))
                .replaceFirst("^total .*\n", "").split("\n");
        // Index i is used in both listings, so they must list entries in the same order; the
        // long listing's leading "total" line is dropped above for that.
        for (int i = 0; i < fileList.length; i++) {
            // A match needs the path to equal parent + "/" + name exactly, so a relative path or a
            // trailing slash never matches and "" is returned.
            if ((parent.getAbsolutePath() + "/" + fileList[i]).equals(path)) {
                String uid = "";
                // Keeps the last non-empty field that equals the one before it; with -n the owner
                // and group appear as adjacent numbers, e.g. "... 1 1000 1000 512 ..." gives
                // "1000".
                for (String uidFragment : fileListWithOwners[i].split(" ")) {
                    if (uid.equals(uidFragment)) {
                        result = uid;
                    } else if (!uidFragment.equals("")) {
                        uid = uidFragment;
                    }
                }
            }
        }
        return result;
    }

    public static void deleteChildren(String path) {
        for (String child : exec("ls " + shellQuote(path)).split("\n")) {
            // An empty directory lists nothing, which splits into one empty name.
            if (child.equals("")) continue;
            exec("rm -R " + shellQuote(path + "/" + child));
        }
    }

    /**
     * Only paths containing "/emulated" are mapped, by replacing the shell's
     * EMULATED_STORAGE_TARGET value with its EMULATED_STORAGE_SOURCE value; a null path gives "".
     */
    public static String resolveEmulatedPath(String path) {
        String emulatedTarget;
        String emulatedSource;
        if (path == null) {
            return "";
        } else if (!path.contains("/emulated")) {
            return path;
        } else {
            emulatedTarget = exec("echo $EMULATED_STORAGE_TARGET").replace("\n", "").trim();
            emulatedSource = exec("echo $EMULATED_STORAGE_SOURCE").replace("\n", "").trim();
            // The shell is closed after the lookup, so the next exec starts a new one.
            closeShell();
            if (emulatedTarget == null || emulatedSource == null) {
                return path;
            }
            return path.replace(emulatedTarget, emulatedSource);
        }
    }

    /**
     * Second attempt after exec fails; returns the exception text plus a newline, which callers
     * that compare against "" treat as failure.
     */
    private static String execFallback(String command) {
        try {
            startShell();
            shellWriter.writeBytes(command + lineSeparator);
        }
        catch (Exception ex) {
            busy = false;
            return ex.toString() + lineSeparator;
        }
        busy = false;
        return readShellOutput();
    }

    /**
     * Writes a probe file as root and checks that the app can see it; the probe is removed
     * whatever the outcome.
     */
    private static boolean isWritable(String path) {
        boolean result = false;
        String probeFile = path + "/provjera.provjera";
        try {
            exec("rm " + shellQuote(probeFile));
            exec("echo kifla > " + shellQuote(probeFile));
            if (new File(probeFile).exists()) {
                result = true;
            }
        } catch (Exception e) {
        }
        exec("rm " + shellQuote(probeFile));
        return result;
    }

    /**
     * Deletes files and recurses into subdirectories, but leaves the directories themselves; an
     * unreadable listing throws and is swallowed.
     */
    private static void deleteRecursive(String path) {
        File fileOrDirectory = new File(path);
        try {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else {
                    deleteRecursive(child.getAbsolutePath());
                }
            }
        }
        catch (Exception ex) {
        }
    }
}
