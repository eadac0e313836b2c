/*
 * Appends one line of text to a file, first creating any missing parent directories and the file
 * itself. AppUtils.appendToFileAsync runs it on a new thread. Exceptions are swallowed, while
 * other throwables close the writer and are rethrown.
 */
package com.callatix.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

final class FileAppendTask implements Runnable {
    private final String filePath;
    private final String text;

    FileAppendTask(String filePath, String text) {
        this.filePath = filePath;
        this.text = text;
    }

    @Override
    public final void run() {
        PrintWriter printWriter = null;
        File file = new File(this.filePath);
        // The path must include a parent directory, because getParentFile returns null for a bare
        // file name.
        File fileDirectory = file.getParentFile();
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException ex) {
            }
        }
        try {
            // Append mode adds to the end of the existing content, and the newline that follows
            // makes each task add exactly one line.
            printWriter = new PrintWriter(new FileWriter(file, true));
            printWriter.append(this.text);
            printWriter.append("\n");
            printWriter.close();
        }
        catch (Exception e) {
            try {
                printWriter.close();
            }
            catch (Exception ex) {
            }
        }
        catch (Throwable th) {
            // Errors that are not Exceptions still close the writer before they propagate.
            try {
                printWriter.close();
            }
            catch (Exception ex) {

            }
            throw th;
        }
    }
}
