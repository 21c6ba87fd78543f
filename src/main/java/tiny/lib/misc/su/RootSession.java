/*
 * Keeps one root shell process open and feeds it commands one at a time through its stdin, by
 * default a process started as "su -c sh". create starts the process, and initSession wraps its
 * three streams in ISO-8859-1 readers and writers and then probes the shell with "echo 1". exec,
 * execNoProcess and execWithBinaryData check isOpen and then hand off to execCommandInternal. That
 * method follows each command with an echo of "$?" framed by END_SIGNATURE, so it can tell where
 * the command's stdout ends and read its exit code. The stream fields, shellExitValue and
 * hasUnprocessedCommands are shared state across calls. close sends "exit" when allowed and then
 * closeResources destroys the process and nulls every stream field, after which isOpen is false.
 */
package tiny.lib.misc.su;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.utils.StrUtils;
import tiny.lib.misc.utils.refs.ref;

public class RootSession {
    /**
     * Written on both sides of the exit code after each processed command; a stdout line ending
     * with it carries the exit code and marks the end of that command's output.
     */
    private static final String END_SIGNATURE = "AC0UmBcQL1Jp5SXT1lAmT42K7Dxu9yxs3C75mHa0AcZ0h0sicBAIyOFP";
    /**
     * A stdout line starting with this prefix announces raw data: the rest of the line is a byte
     * count, and that many chars are read straight from stdout.
     */
    private static final String DATA_SIGNATURE = "BIN DATA:";

    /**
     * Static, so it silences every session at once; some error paths, such as write, parse and
     * close failures, still log regardless.
     */
    private static boolean disableLogging;

    /**
     * ISO-8859-1 maps each byte to exactly one char in 0..255, so casting a char read from stdout
     * back to byte gives the original byte.
     */
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    public static void setDisableLogging(boolean disableLogging) {
        RootSession.disableLogging = disableLogging;
    }

    /**
     * When false, commands are written without the end marker and none of their output is read;
     * the no-argument constructor sets it to true.
     */
    private boolean processOutput;
    private RootSession(boolean processOutput) {
        this.processOutput = processOutput;
    }

    @Nullable
    private OutputStreamWriter stdInStreamWriter;
    @Nullable
    private InputStreamReader stdOutStreamReader;
    @Nullable
    private InputStreamReader stdErrStreamReader;

    @Nullable
    private BufferedWriter stdInBufferedWriter;
    @Nullable
    private BufferedReader stdOutBufferedReader;
    @Nullable
    private BufferedReader stdErrBufferedReader;

    public @Nullable BufferedReader getStdOutReader() {
        return stdOutBufferedReader;
    }

    public @Nullable BufferedReader getStdErrReader() {
        return stdErrBufferedReader;
    }

    /**
     * True after a command was sent without reading its output; close then skips sending "exit".
     */
    private boolean hasUnprocessedCommands;
    /**
     * Set when the startup probe fails or the shell is found dead during it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean isRootNotAllowed;
    /**
     * Set when the shell process could not be started at all.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean isRootNotExist;

    @Nullable
    private Process shell;
    /**
     * Recorded once the shell is seen to have exited; any non-null value keeps isOpen false from
     * then on.
     */
    @Nullable
    private Integer shellExitValue;

    private RootSession() {
        this(true);
    }

    /**
     * Char carried between readLineNoBlock calls, either the first char of the next line or a
     * repeated line break; -1 means nothing is carried.
     */
    private int readLineNoBlockLastChar = -1;

    // Reads a line only from the data that is already available, without blocking.
    private @Nullable String readLineNoBlock(@NotNull BufferedReader bufferedReader) throws IOException {
        // Trace for ready input "a\n\nb": the first call reads 'a' and '\n', then sees a second
        // '\n' equal to the previous one, carries it and returns "a". The next call starts from
        // the carried '\n', reads 'b' after a break, carries 'b' and returns "". A third call
        // returns "b". Returns null only when nothing is carried and no char is ready.
        int currChar;
        int prevChar = -1;

        boolean isFoundStr = false;
        StringBuilder sb = new StringBuilder();

        if (readLineNoBlockLastChar >= 0) {
            prevChar = readLineNoBlockLastChar;

            if (!isCrLf(prevChar)) {
                sb.append((char) readLineNoBlockLastChar);
            }

            readLineNoBlockLastChar = -1;
            isFoundStr = true;
        }

        // ready() stops the loop as soon as a read could block, so a line can come back cut short
        // if the rest has not arrived yet.
        while (bufferedReader.ready() && ((currChar = bufferedReader.read()) >= 0)) {
            boolean isCurrCrLf = isCrLf(currChar);
            boolean isPrevCrLf = isCrLf(prevChar);

            if (isCurrCrLf && isPrevCrLf) {
                // a pair like "\r\n" ends the line; a repeated line break is kept for the next call
                if (currChar == prevChar) {
                    readLineNoBlockLastChar = currChar;
                }
                break;
            } else if (isPrevCrLf) {
                readLineNoBlockLastChar = currChar;
                break;
            } else if (!isCurrCrLf) {
                sb.append((char) currChar);
            }

            prevChar = currChar;
            isFoundStr = true;
        }
        return isFoundStr ? sb.toString() : null;
    }

    /**
     * Uses the session's own processOutput mode.
     */
    @NotNull
    private RootShell.ProcessOutput execCommandInternal(@NotNull String command, @Nullable ref<byte[]> binaryData) {
        return execCommandInternal(command, binaryData, processOutput);
    }

    /**
     * Writes the command and, in processing mode, reads stdout lines until the marked exit-code
     * line, then collects whatever stderr is already available. Afterwards it polls the shell.
     * notAllowed is set on a read IOException, on a non-zero shell exit, or when no exit code was
     * parsed (exitCode still -1).
     */
    @NotNull
    private RootShell.ProcessOutput execCommandInternal(@NotNull String command, @Nullable ref<byte[]> binaryData, boolean processOutput) {
        RootShell.ProcessOutput result = new RootShell.ProcessOutput(command);

        boolean commandSent = false;
        try {
            if (!disableLogging) {
                L.e("[RootSession.execCommandInternal] exec '%s'", command);
            }

            result.process = shell;

            // Callers check isOpen first, so the stream fields are set here.
            stdInBufferedWriter.write(command);
            // The bare command leaves its output in the pipe, where the next processed command
            // will read it as part of its own stdout.
            if (!processOutput) {
                stdInBufferedWriter.write("\n");
                stdInBufferedWriter.flush();
                hasUnprocessedCommands = true;
                return result;
            } else {
                hasUnprocessedCommands = false;
            }

            // the exit code is echoed between two signatures so the end of the output can be found
            stdInBufferedWriter.write("; echo " + END_SIGNATURE + "$?" + END_SIGNATURE);
            stdInBufferedWriter.write("\n");
            stdInBufferedWriter.flush();
            commandSent = true;
        } catch (IOException e) {
            L.e("[RootSession.execCommandInternal] write error", e);
            commandSent = false;
        }

        try {
            if (commandSent) {
                while (true) {
                    // Blocks until the shell prints a full line; null means stdout has closed, for
                    // example after "exit".
                    String stdOutStr = stdOutBufferedReader.readLine();

                    boolean forceFlushStdErr = false;

                    if (stdOutStr == null) break;

                    // Trace: a command prints "hello" with no newline, so the line is
                    // "hello"+SIG+"0"+SIG. Stripping the trailing SIG and scanning back over
                    // digits gives the code "0" and the remainder "hello"+SIG. Stripping that SIG
                    // leaves "hello", which is kept as an output line.
                    if (stdOutStr.endsWith(END_SIGNATURE)) {
                        String signedStr = stdOutStr;
                        stdOutStr = stdOutStr.substring(0, stdOutStr.length() - END_SIGNATURE.length());

                        // Walks back over digits and minus signs to find where the exit code
                        // starts, so codes like "-1" are taken whole.
                        int i = stdOutStr.length() - 1;
                        while (i >= 0) {
                            char ch = stdOutStr.charAt(i);
                            if (!Character.isDigit(ch) && ch != '-') break;
                            i--;
                        }
                        i++;

                        String retCodeStr = stdOutStr.substring(i);
                        stdOutStr = stdOutStr.substring(0, i);

                        // An empty digit run makes parseInt throw, and the exit code falls back to
                        // -1.
                        try {
                            result.exitCode = Integer.parseInt(retCodeStr);
                        } catch (NumberFormatException e) {
                            L.e("[RootSession.execCommandInternal] retCode error", e);
                            result.exitCode = -1;
                        }

                        if (stdOutStr.endsWith(END_SIGNATURE)) {
                            forceFlushStdErr = true;
                            stdOutStr = stdOutStr.substring(0, stdOutStr.length() - END_SIGNATURE.length());
                            // When the command's output ended with a newline, the marker line
                            // holds nothing else and is not added to stdOut.
                            if (StrUtils.isNullOrEmpty(stdOutStr)) break;
                        } else {
                            // Without the opening marker the line is dropped and reading stops,
                            // because this break skips the add below.
                            L.e("[RootSession.execCommandInternal] signature begin not found, '%s'", signedStr);
                            break;
                        }
                    } else if (binaryData != null && stdOutStr.startsWith(DATA_SIGNATURE)) {
                        // The count comes from the rest of the line; a count of 0 or less reads
                        // nothing. The announcing line itself still falls through and is added to
                        // stdOut.
                        String countStr = stdOutStr.substring(DATA_SIGNATURE.length());
                        int count = StrUtils.toInt(countStr, 0);

                        if (count > 0) {
                            byte[] data = new byte[count];
                            // Reads through the same buffered reader, so bytes already buffered
                            // after the count line are consumed in order.
                            for(int i = 0; i < data.length; i++) {
                                data[i] = (byte) stdOutBufferedReader.read();
                            }

                            binaryData.s(data);
                        }
                    }

                    if (!disableLogging) {
                        L.i("[RootSession.execCommandInternal][stdout]: %s", stdOutStr);
                    }

                    result.stdOut.add(stdOutStr);

                    // An interrupt returns the lines read so far, without reading stderr, and
                    // closes the session since the rest of the output stays unread.
                    if (Thread.interrupted()) {
                        L.e("[RootSession.execCommandInternal]: we got interrupted.");
                        result.isInterrupted = true;
                        closeResources();
                        return result;
                    }

                    // Set only when the full marker pair was found with text before it; that text
                    // has just been added, so stdout reading ends here.
                    if (forceFlushStdErr) break;
                }

                // stderr is read without blocking, so only lines that have already arrived are
                // collected; later stderr lines are picked up by the next command.
                while (true) {
                    String stdErrStr = readLineNoBlock(stdErrBufferedReader);
                    if (stdErrStr == null) break;

                    // empty lines before the first error line are skipped
                    if (result.stdErr.size() == 0) {
                        if (stdErrStr.length() == 0) {
                            continue;
                        }
                    }

                    if (!disableLogging) {
                        L.e("[RootSession.execCommandInternal][stderr]: %s", stdErrStr);
                    }

                    result.stdErr.add(stdErrStr);
                }
            }

            if (!disableLogging) {
                L.e("[RootSession.execCommandInternal]: returned value: %d", result.exitCode);
            }
        } catch (IOException e) {
            L.e("[RootSession.execCommandInternal]: IOException", e);
            result.notAllowed = true;
            return result;
        }

        // If the command could not be written, this waits for the shell to end first. Otherwise
        // exitValue throws IllegalThreadStateException while the shell is still running, which
        // leaves exitValue null.
        Integer exitValue = null;
        try {
            if (!commandSent) {
                try {
                    shell.waitFor();
                } catch (InterruptedException ignored) {}
            }

            exitValue = shell.exitValue();
        } catch (IllegalThreadStateException ignored) {}

        // An exit code of -1 means no marker was parsed, as when stdout closed after "exit".
        if (exitValue != null || result.exitCode == -1) {
            shellExitValue = exitValue;

            if (!disableLogging) {
                L.e("[RootSession.execCommandInternal] shell exit = %s", exitValue);
            }

            // && binds tighter than ||, so this reads as (exited with a non-zero value) or (no
            // exit code parsed).
            if (exitValue != null && exitValue != 0 || result.exitCode == -1) {
                result.notAllowed = true;
            }
        }

        return result;
    }

    /**
     * Output processing is forced on for the probe whatever the session mode. If the shell has
     * already ended, for example because su refused, or the probe is flagged notAllowed, the
     * session is marked not allowed and released.
     */
    private void initSession(Process shell) {
        this.shell = shell;

        stdInStreamWriter = new OutputStreamWriter(this.shell.getOutputStream(), ISO_8859_1);
        stdInBufferedWriter = new BufferedWriter(stdInStreamWriter, 1024);

        stdOutStreamReader = new InputStreamReader(this.shell.getInputStream(), ISO_8859_1);
        stdOutBufferedReader = new BufferedReader(stdOutStreamReader, 1024);

        stdErrStreamReader = new InputStreamReader(this.shell.getErrorStream(), ISO_8859_1);
        stdErrBufferedReader = new BufferedReader(stdErrStreamReader, 1024);

        RootShell.ProcessOutput po = execCommandInternal("echo 1", null, true);
        if (shellExitValue != null || po.notAllowed) {
            isRootNotAllowed = true;
            closeResources();
        }
    }

    /**
     * Destroys the process before closing its streams. An IOException skips the remaining closes,
     * but the finally block still nulls every field, so isOpen returns false afterwards.
     */
    private void closeResources() {
        try {
            if (shell != null) {
                shell.destroy();
            }

            if (stdInBufferedWriter != null) {
                stdInBufferedWriter.close();
            }
            if (stdInStreamWriter != null) {
                stdInStreamWriter.close();
            }

            if (stdOutBufferedReader != null) {
                stdOutBufferedReader.close();
            }
            if (stdOutStreamReader != null) {
                stdOutStreamReader.close();
            }

            if (stdErrBufferedReader != null) {
                stdErrBufferedReader.close();
            }
            if (stdErrStreamReader != null) {
                stdErrStreamReader.close();
            }
        } catch (IOException e) {
            L.e("[RootSession.closeResources]", e);
        } finally {
            shell = null;

            stdInBufferedWriter = null;
            stdInStreamWriter = null;

            stdOutBufferedReader = null;
            stdOutStreamReader = null;

            stdErrBufferedReader = null;
            stdErrStreamReader = null;
        }
    }

    @SuppressWarnings("SameParameterValue")
    @NotNull
    public static RootSession create() {
        // Starts "su -c sh" with output processing on.
        return create(true, "su", "-c", "sh");
    }

    @SuppressWarnings("SameParameterValue")
    @NotNull
    public static RootSession create(boolean processOutput, String cmd, String... args) {
        RootSession rs = new RootSession(processOutput);

        String[] cmdArr = new String[args.length + 1];
        System.arraycopy(args, 0, cmdArr, 1, args.length);
        cmdArr[0] = cmd;

        Process process;
        try {
            if (!disableLogging) {
                L.e("[RootSession.create]");
            }
            process = Runtime.getRuntime().exec(cmdArr);
        } catch (IOException e) {
            if (!disableLogging) {
                L.e("[RootSession.create]: failed getting runtime", e);
            }
            rs.isRootNotExist = true;
            return rs;
        }

        if (process != null) {
            rs.initSession(process);
        } else {
            if (!disableLogging) {
                L.e("[RootSession.create]: error! we don't have root.");
            }
            rs.isRootNotExist = true;
        }
        return rs;
    }

    /**
     * Sends the command bare and returns at once with exitCode -1 and empty output. For a closed
     * session or an empty command it instead returns a result holding the session's flags, and an
     * empty command gets 127 without being run.
     */
    @NotNull
    public RootShell.ProcessOutput execNoProcess(@NotNull String command) {
        if (!isOpen() || StrUtils.isNullOrEmpty(command)) {
            RootShell.ProcessOutput result = new RootShell.ProcessOutput(command);
            result.notAllowed = isRootNotAllowed;
            result.noRoot = isRootNotExist;
            if (StrUtils.isNullOrEmpty(command)) {
                result.exitCode = 127;
            }
            return result;
        } else {
            return execCommandInternal(command, null, false);
        }
    }

    /**
     * Same guard as execNoProcess; otherwise runs in the session's own mode.
     */
    @NotNull
    public RootShell.ProcessOutput exec(@NotNull String command) {
        if (!isOpen() || StrUtils.isNullOrEmpty(command)) {
            RootShell.ProcessOutput result = new RootShell.ProcessOutput(command);
            result.notAllowed = isRootNotAllowed;
            result.noRoot = isRootNotExist;
            if (StrUtils.isNullOrEmpty(command)) {
                result.exitCode = 127;
            }
            return result;
        } else {
            return execCommandInternal(command, null);
        }
    }

    /**
     * Passes a holder, starting with null, to execCommandInternal and pairs the result with the
     * holder's content read back after the call.
     */
    @NotNull
    public BinaryProcessOutput execWithBinaryData(@NotNull String command) {
        if (!isOpen() || StrUtils.isNullOrEmpty(command)) {
            RootShell.ProcessOutput result = new RootShell.ProcessOutput(command);
            result.notAllowed = isRootNotAllowed;
            result.noRoot = isRootNotExist;
            if (StrUtils.isNullOrEmpty(command)) {
                result.exitCode = 127;
            }
            return new BinaryProcessOutput(result, null);
        } else {
            ref<byte[]> binaryData = new ref<byte[]>(null);
            RootShell.ProcessOutput result = execCommandInternal(command, binaryData);
            return new BinaryProcessOutput(result, binaryData.g());
        }
    }

    /**
     * Sends "exit" through the normal path unless a bare command is still pending, then always
     * releases resources. A Throwable from the exit step is rethrown, wrapped in RuntimeException,
     * only after cleanup.
     */
    public void close() {
        Throwable throwable = null;
        try {
            if (!hasUnprocessedCommands && isOpen()) {
                execCommandInternal("exit", null);
            }
        } catch (Throwable e) {
            throwable = e;
        }
        closeResources();
        if (throwable != null) {
            throw new RuntimeException(throwable);
        }
    }

    public boolean isRootNotAllowed() {
        return isRootNotAllowed;
    }

    public boolean isRootNotExist() {
        return isRootNotExist;
    }

    /**
     * Besides the flags, checks the live process: exitValue throws while the process runs, so a
     * normal return means it has ended.
     */
    public boolean isOpen() {
        boolean result = !isRootNotAllowed &&
                        !isRootNotExist &&
                        shell != null &&
                        shellExitValue == null;

        if (result) {
            try {
                shell.exitValue();
                // if we're here process is already dead.
                result = false;
            } catch (IllegalThreadStateException ignored) {}
        }

        return result;
    }

    private boolean isCrLf(int ch) {
        return ch == '\r' || ch == '\n';
    }

    /**
     * Built with the copy constructor, so the copied fields come from procOut and the payload is
     * stored beside them.
     */
    public static class BinaryProcessOutput extends RootShell.ProcessOutput {
        @Nullable
        public final byte[] binaryData;

        public BinaryProcessOutput(@NotNull RootShell.ProcessOutput procOut, @Nullable byte[] binaryData) {
            super(procOut);
            this.binaryData = binaryData;
        }
    }
}
