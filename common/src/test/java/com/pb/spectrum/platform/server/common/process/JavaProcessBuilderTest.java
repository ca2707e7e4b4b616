/*
 * Launches a real child JVM through JavaProcessBuilder, using this test class's own main method as
 * the child program. The test checks the built command line, then starts the process, waits for it
 * to exit and reads the output redirected to a file whose logs directory the test never creates.
 */
package com.pb.spectrum.platform.server.common.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaProcessBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The child process: prints its arguments and two system properties. */
    public static void main(String[] args) {
        // Prints the arguments, the child.flag property from the arg file, and whether a property
        // named after the builder's id exists, set by the value-less -Dchild-7 option.
        System.out.println(Arrays.toString(args) + " " + System.getProperty("child.flag") + " " + System.getProperties().containsKey("child-7"));
    }

    @Test
    public void startsAChildJvmWithItsArgumentsAndRedirectedOutput() throws Exception {
        File argFile = tmp.newFile("vm.args");
        // The comment line is skipped; the other lines become JVM options, in file order.
        Files.write(argFile.toPath(), "# a comment\n-Dchild.flag=on\n-Xmx64m\n".getBytes(StandardCharsets.UTF_8));
        File output = new File(tmp.getRoot(), "logs/child.log");
        // The missing arg file and the null argument add nothing to the command line, as the
        // endsWith check below shows, which also expects a trailing space.
        JavaProcessBuilder builder = new JavaProcessBuilder("child-7").javaClass(JavaProcessBuilderTest.class.getName())
                .classpathEntry(new File(JavaProcessBuilderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath())
                .classpathEntry(tmp.getRoot().getPath()).argFile(argFile.getPath()).argFile("missing.args").addArg(null)
                .addParam("one").addParam("two").workingDir(tmp.getRoot()).redirectOutput(output);
        String commandline = builder.getCommandline();
        assertTrue(commandline, commandline.startsWith(new File(System.getProperty("java.home"), "bin/java").getCanonicalPath() + " -Dchild-7 -cp "));
        assertTrue(commandline, commandline.endsWith(" -Dchild.flag=on -Xmx64m " + JavaProcessBuilderTest.class.getName() + " one two "));

        // Exit code 0 means the child ran main and finished.
        assertEquals(0, builder.start().waitFor());
        assertEquals("[one, two] on true", new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).trim());
    }
}
