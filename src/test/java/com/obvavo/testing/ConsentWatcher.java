package com.obvavo.testing;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.TempDirectory;

import com.obvavo.core.AgreementAuthApplication;

/**
 * Plays the ":agreementAuth" consent process, on the file system only: a daemon thread polls the
 * current Robolectric test's temp directory for {@code <pkg>-dataDir/cache/request_agreement_auth.lock};
 * when the gate has created it, it writes {@code <pkg>-dataDir/files/agreement_auth.cert} and then
 * deletes the lock - exactly what the real consent activity does on "agree". The app's gate code
 * runs unchanged (lock, startActivity, poll, cert check) and then continues into its hooks.
 *
 * Must be loaded inside the Robolectric sandbox (it reads the sandbox's RuntimeEnvironment):
 * either as a @ClassRule of a Robolectric test, or started by ConsentGrantedTestRunner.
 */
public final class ConsentWatcher {
    private static final AtomicInteger GRANTS = new AtomicInteger();
    private static Thread thread;

    private ConsentWatcher() {}

    /** Number of consents granted since class load (in this sandbox). */
    public static int grants() {
        return GRANTS.get();
    }

    public static synchronized void start() {
        if (thread != null) return;
        Thread t = new Thread(ConsentWatcher::loop, "consent-watcher");
        t.setDaemon(true);
        t.start();
        thread = t;
    }

    public static synchronized void stop() throws InterruptedException {
        if (thread == null) return;
        thread.interrupt();
        thread.join(2000);
        thread = null;
    }

    /** For use as {@code @ClassRule}: watcher runs for the whole test class. */
    public static TestRule classRule() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                start();
                try {
                    base.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    private static void loop() {
        while (!Thread.currentThread().isInterrupted()) {
            TempDirectory td = RuntimeEnvironment.getTempDirectory();
            if (td != null) {
                grantPending(td.getBasePath());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Grants every pending consent request under a Robolectric test temp dir. */
    static void grantPending(Path testTempDir) {
        try (DirectoryStream<Path> dataDirs = Files.newDirectoryStream(testTempDir, "*-dataDir")) {
            for (Path dataDir : dataDirs) {
                Path lock = dataDir.resolve("cache").resolve(AgreementAuthApplication.LOCK_FILE_NAME);
                if (!Files.exists(lock)) continue;
                Path files = Files.createDirectories(dataDir.resolve("files"));
                Path cert = files.resolve(AgreementAuthApplication.CERT_FILE_NAME);
                if (!Files.exists(cert)) Files.createFile(cert);
                // cert first, lock second: the gate reads the cert right after the lock disappears
                Files.deleteIfExists(lock);
                GRANTS.incrementAndGet();
            }
        } catch (NoSuchFileException ignored) {
            // temp dir of a finished test already deleted
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
