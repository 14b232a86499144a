package com.sylavik.santasusanna;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The town server stand-in run as its own process for one test; its output goes to a log. */
final class ServidorMunicipal implements AutoCloseable {

    private static final File SORTIDA = new File("target/town-server.log");
    private final Process proces;

    ServidorMunicipal(String... arguments) throws Exception {
        List<String> ordre = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/TownServer.java"));
        ordre.addAll(Arrays.asList(arguments));
        // Both output streams go to one file, which is overwritten on each start.
        proces = new ProcessBuilder(ordre).redirectErrorStream(true).redirectOutput(SORTIDA).start();
        while (proces.isAlive()) {
            // A successful connect only proves the port is listening; the socket is closed at
            // once.
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException encaraNo) {
                Thread.sleep(100);
            }
        }
        // Reached only when the process died before listening; its log tells why.
        throw new IllegalStateException("The town server stopped: " + sortida());
    }

    String sortida() throws IOException {
        return new String(Files.readAllBytes(SORTIDA.toPath()), "UTF-8");
    }

    @Override
    public void close() throws InterruptedException {
        proces.destroy();
        // Waiting for the exit frees the port before the next test starts its server.
        proces.waitFor();
    }
}
