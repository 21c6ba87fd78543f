/*
 * Runs a single command in a fresh root shell per call instead of keeping a session. It starts "su
 * -c sh", writes the command followed by "; exit", closes stdin, reads stdout and then stderr to
 * the end, waits for the process and records its exit code. ProcessOutput is the result record
 * also used by RootSession; it holds the command, the output lines, the exit code and status
 * flags, and sums them up with isSuccessful and isErrors.
 */
package tiny.lib.misc.su;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

public class RootShell {
    /**
     * Returns null on an interrupt or IOException, and a noRoot result when the shell cannot be
     * started.
     */
    @Nullable
    public static RootShell.ProcessOutput execCommandUnThreaded(String cmd) {
        Process process;

        String[] cmds = {"su", "-c", "sh"};

        try {
            L.e("[RootShell.execCommandUnThreaded]: executing command \"%s\"...", cmd);
            process = Runtime.getRuntime().exec(cmds);
        } catch (IOException e) {
            L.e("[RootShell.execCommandUnThreaded]: failed getting runtime. (%s)", e.getMessage());
            ProcessOutput result = new ProcessOutput(cmd);
            result.noRoot = true;
            return result;
        }

        if (process != null) {
            // These readers, and getBytes below, use the platform default charset rather than
            // ISO-8859-1.
            InputStreamReader stdOut = new InputStreamReader(process.getInputStream());
            BufferedReader stdOutReader = new BufferedReader(stdOut, 1024);
            InputStreamReader stdErr = new InputStreamReader(process.getErrorStream());
            BufferedReader stdErrReader = new BufferedReader(stdErr, 1024);

            try {
                String line;

                OutputStream os = process.getOutputStream();

                // Closing stdin after "; exit" lets the shell end once the command finishes, so
                // both readLine loops reach end of stream.
                os.write((cmd + " ; exit\n").getBytes());
                os.flush();
                os.close();

                ProcessOutput result = new ProcessOutput(cmd);

                // Output is read before waiting for the process to end.
                boolean keepReading = true;

                while (keepReading && ((line = stdOutReader.readLine()) != null)) {
                    L.e("[RootShell.execCommandUnThreaded][stdout]: %s", line);
                    result.stdOut.add(line);
                    // isInterrupted leaves the thread's flag set, unlike Thread.interrupted in
                    // RootSession.
                    if (Thread.currentThread().isInterrupted()) {
                        keepReading = false;
                        L.e("[RootShell.execCommandUnThreaded]: we got interrupted.");
                    }
                }

                if (!keepReading) return null;

                while (keepReading && ((line = stdErrReader.readLine()) != null)) {
                    L.e("[RootShell.execCommandUnThreaded][stderr]: %s", line);
                    result.stdErr.add(line);
                    if (Thread.currentThread().isInterrupted()) {
                        keepReading = false;
                        L.e("[RootShell.execCommandUnThreaded]: we got interrupted.");
                    }
                }

                if (!keepReading) return null;

                process.waitFor();
                result.exitCode = process.exitValue();
                L.e("[RootShell.execCommandUnThreaded]: Returned value: %d", process.exitValue());

                // Any non-zero exit counts as notAllowed, so a failing command looks the same by
                // this flag as a refused su.
                if (process.exitValue() != 0) {
                    result.notAllowed = true;
                }

                stdOut.close();
                stdOutReader.close();
                stdErr.close();
                stdErrReader.close();
                return result;
            } catch (IOException e) {
                L.e("[RootShell.execCommandUnThreaded]: IOException occurred. (%s)", e.getMessage());
                return null;
            } catch (InterruptedException e) {
                L.e("[RootShell.execCommandUnThreaded]: we got interrupted.");
                Thread.currentThread().interrupt();
                return null;
            } finally {
                // Runs on every path, including the early null returns.
                L.e("[RootShell.execCommandUnThreaded]: finally destroying process.");
                process.destroy();
            }
        }

        L.e("[RootShell.execCommandUnThreaded]: error! we don't have root.");

        ProcessOutput result = new ProcessOutput(cmd);
        result.noRoot = true;
        return result;
    }

    /**
     * Result of one command; exitCode stays -1 until a code is recorded.
     */
    @SuppressWarnings("NullableProblems")
    public static class ProcessOutput {
        @Nullable
        public Process process;

        public boolean notAllowed = false;
        public boolean noRoot = false;
        public int exitCode = -1;
        public boolean isInterrupted = false;

        public final String command;
        @NotNull
        public final List<String> stdOut;
        @NotNull
        public final List<String> stdErr;

        public ProcessOutput(String command) {
            this.command = command;
            stdOut = new ArrayList<String>();
            stdErr = new ArrayList<String>();
        }

        /**
         * Copies the command, notAllowed, noRoot, exitCode and both line lists into new lists.
         */
        public ProcessOutput(@NotNull ProcessOutput p) {
            this(p.command);
            this.notAllowed = p.notAllowed;
            this.noRoot = p.noRoot;
            this.exitCode = p.exitCode;

            stdOut.addAll(p.stdOut);
            stdErr.addAll(p.stdErr);
        }

        @NotNull
        public String dump() {
            StringBuilder sb = new StringBuilder(toString());
            sb.append(System.getProperty("line.separator"));
            sb.append(Arrays.toString(stdOut.toArray()));
            sb.append(System.getProperty("line.separator"));
            sb.append(Arrays.toString(stdErr.toArray()));
            return sb.toString();
        }

        /**
         * True only for exit code 0 with neither noRoot nor notAllowed set.
         */
        public boolean isSuccessful() {
            return !noRoot && !notAllowed && exitCode == 0;
        }

        /**
         * True when the run was not successful or when any stderr line has non-whitespace text;
         * for example, stderr holding only "" and "  " with exit code 0 gives false.
         */
        public boolean isErrors() {
            if (!isSuccessful()) {
                return true;
            }
            for (String errLine : stdErr) {
                if (errLine != null && errLine.trim().length() > 0) {
                    return true;
                }
            }
            return false;
        }
    }
}
