/*
 * Exercises the checks and failure paths of the update jobs. A QuietPlatform is put in the
 * platform service's slot and records each command string, and private helpers of the file-system
 * job are reached through reflection. The failure tests require that a failed job leaves the
 * static update flag cleared, network reset enabled, the network enabled and no chmod 777 issued.
 * @After deletes every file written under /tmp/resources and restores both statics, so one test
 * cannot leak state into the next.
 */
package com.callavo.onyxxDriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.callavo.onyxxDriver.TestStation;
import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxDriver.update.UpdateParams;
import com.callavo.platOnyxx.BOnyxxPlatformService;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import javax.baja.job.BSimpleJob;
import javax.baja.sys.BComponent;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the update jobs rest on, without running their Linux commands: the files those
 * commands would leave in /tmp/resources are written here instead.
 */
public class UpdateJobRulesTest
{
    /**
     * A fixed path shared with the jobs themselves, so these tests cannot run alongside each other
     * or alongside another use of the folder on the same machine.
     */
    private static final Path RES = Path.of("/tmp/resources");
    private TestStation t;

    @After
    public void stop() throws Exception
    {
        if (t != null) t.close();
        // Firmware and empty come after the files inside Firmware, because deleteIfExists throws
        // on a directory that is not empty.
        for (String f : new String[] { "os_release.txt", "bckup_sts", "FileSystem/os_release.txt", "FileSystem/FilePermissionsProcess.txt",
                                       "Firmware/parameters.txt", "Firmware/Onyxx_534_123456_1_Process.txt", "Firmware", "empty" })
            Files.deleteIfExists(RES.resolve(f));
        // These statics live on the network class and outlive any one station, so they are reset
        // by hand.
        BOnyxxNetwork.update_running = false;
        BOnyxxNetwork.networkResetIsEnabled = true;
    }

    @Test
    public void fileSystemJobComparesTheSystemVersionPartByPart_andFindsDebian() throws Exception
    {
        BOnyxxNetwork net = new BOnyxxNetwork();
        BOnyxxFileSystemUpdateJob job = new BOnyxxFileSystemUpdateJob(net);
        // check_FS_Version_To_Specific is private, so it is called through reflection; per the
        // assertions below, it answers whether the network's system version is lower than the
        // given one.
        Method lower = BOnyxxFileSystemUpdateJob.class.getDeclaredMethod("check_FS_Version_To_Specific", String.class);
        lower.setAccessible(true);
        String[] below = { "1.0.16", "1.0.9", "0.9.30", "0.0.9" }, notBelow = { "1.0.17", "1.0.21", "1.0.17.1", "1.1.0", "2.0.0" };
        for (String v : below)
        {
            net.setOnyxxSystemVersion(v);
            assertTrue(v, (Boolean)lower.invoke(job, "1.0.17"));
        }
        for (String v : notBelow)
        {
            net.setOnyxxSystemVersion(v);
            assertFalse(v, (Boolean)lower.invoke(job, "1.0.17"));
        }

        Method debian = BOnyxxFileSystemUpdateJob.class.getDeclaredMethod("running_on_Debian");
        debian.setAccessible(true);
        Path release = RES.resolve("FileSystem/os_release.txt");
        // Without os_release.txt the helper answers false rather than throwing.
        Files.deleteIfExists(release);
        assertFalse("no os_release.txt", (Boolean)debian.invoke(job));
        Files.createDirectories(release.getParent());
        // A release file naming another distribution is not Debian; the next write replaces it
        // with one that names Debian, and only that content counts.
        Files.writeString(release, "ID=poky\nNAME=\"Poky (Yocto Project Reference Distro)\"\n");
        assertFalse((Boolean)debian.invoke(job));
        Files.writeString(release, "PRETTY_NAME=\"Debian GNU/Linux 9 (stretch)\"\nNAME=\"Debian GNU/Linux\"\n");
        assertTrue((Boolean)debian.invoke(job));
    }

    @Test
    public void factoryResetCheckFailsOnlyOnA534RunningDebianWithoutTheBackupArchive() throws Exception
    {
        // The station is built for a 534 VAV, but each case below sets its own product on the
        // recording platform.
        QuietPlatform platform = quietStation();
        Files.createDirectories(RES);

        // debian os-release, backup status, product -> the check fails
        Object[][] cases = { { "NAME=\"Debian GNU/Linux\"", "true", "Onyxx 534 VAV", true },
                             { "NAME=\"Debian GNU/Linux\"", "false", "Onyxx 534 VAV", false },
                             { "NAME=Buildroot", "true", "Onyxx 534 VAV", false },
                             { "NAME=\"Debian GNU/Linux\"", "true", "Onyxx 414", false } };
        // Only the first row, a 534 on Debian whose backup status reads true, must fail; changing
        // any one of the three inputs makes the check pass.
        for (Object[] c : cases)
        {
            platform.setProduct((String)c[2]);
            platform.commands.clear();
            Files.writeString(RES.resolve("os_release.txt"), (String)c[0]);
            // The newline matches what the echo in the recorded command would write, so the status
            // must still read as true with it present.
            Files.writeString(RES.resolve("bckup_sts"), c[1] + "\n");
            try
            {
                // Runs the job body on the test thread with a null context, so its exception
                // reaches the catch below.
                new BOnyxxFactoryResetCheckJob(t.network()).run(null);
                if ((Boolean)c[3]) fail("passed: " + c[1] + " " + c[2]);
            }
            catch (Exception e)
            {
                if (!(Boolean)c[3]) throw e;
                assertEquals("Factory reset capability is not currently installed.", e.getMessage());
                // The last recorded command must be the shell test that writes true into bckup_sts
                // when the backup archive is absent.
                assertTrue(platform.commands.get(platform.commands.size() - 1).startsWith(
                    "if [ ! -f /opt/callavo/factory_reset/etc_niagara.tar.gz ] ; then echo true > /tmp/resources/bckup_sts"));
            }
            // No case may remove the whole /tmp/resources folder, since the update jobs keep their
            // files there.
            for (String cmd : platform.commands)
                assertFalse("leaves the update jobs' files: " + cmd, cmd.matches("rm .*/tmp/resources/?"));
        }
    }

    @Test
    public void anEmptyFileReadsAsEmpty() throws Exception
    {
        Files.createDirectories(RES);
        Files.writeString(RES.resolve("empty"), "");
        // An empty file yields the empty string, not null.
        assertEquals("", OnyxxFileAccess.FileIO(RES.toString(), "empty", null, false));
    }

    @Test(timeout = 20000)
    public void chipJobReleasesTheUpdateFlagAndTheNetworkWhenAChipFails() throws Exception
    {
        QuietPlatform platform = quietStation();
        BOnyxxNetwork net = new BOnyxxNetwork();
        // One 534 chip, number 1 on CAN ID 123456; the completion file name below is built from
        // these same fields.
        ArrayList<UpdateParams> chips = new ArrayList<>(List.of(new UpdateParams("onyxxDriver:Onyxx534Device", "123456", 1)));
        Path dir = RES.resolve("Firmware");
        // no folder for parameters.txt, no completion file, a failed chip
        for (String check : new String[] { null, "", "failed" })
        {
            Files.deleteIfExists(dir.resolve("parameters.txt"));
            Files.deleteIfExists(dir.resolve("Onyxx_534_123456_1_Process.txt"));
            Files.deleteIfExists(dir);
            // Case null leaves no Firmware folder, so parameters.txt cannot be written; case ""
            // has the folder but no completion file; case "failed" writes failed into the
            // completion file.
            if (check != null) Files.createDirectories(dir);
            if ("failed".equals(check)) Files.writeString(dir.resolve("Onyxx_534_123456_1_Process.txt"), check);
            try
            {
                // Each case must end in an exception, and whatever its message, the release checks
                // must hold.
                runQuickly(new BOnyxxChipFirmwareUpdateJob(net, chips));
                fail("passed: " + check);
            }
            catch (Exception e)
            {
                assertReleased(net, platform);
            }
        }
    }

    @Test(timeout = 20000)
    public void fileSystemJobFailsAStepWhoseScriptFailsOrLeavesNoCompletionFile() throws Exception
    {
        QuietPlatform platform = quietStation();
        BOnyxxNetwork net = new BOnyxxNetwork();
        net.setOnyxxSystemVersion("1.0.21"); // only the steps checked on every run
        Files.createDirectories(RES.resolve("FileSystem"));
        // Case null: the permissions completion file is missing; case "failed": it exists and
        // holds failed. Both must fail with the same message.
        for (String check : new String[] { null, "failed" })
        {
            Path file = RES.resolve("FileSystem/FilePermissionsProcess.txt");
            Files.deleteIfExists(file);
            if (check != null) Files.writeString(file, check);
            try
            {
                runQuickly(new BOnyxxFileSystemUpdateJob(net));
                fail("passed: " + check);
            }
            catch (Exception e)
            {
                assertEquals("File permissions confirmation failed", e.getMessage());
                assertReleased(net, platform);
            }
        }
    }

    private QuietPlatform quietStation()
    {
        t = new TestStation("Onyxx 534 VAV");
        QuietPlatform platform = new QuietPlatform();
        // The recorder replaces the platform service before start, so the running station has it
        // in that slot.
        BComponent services = t.get("/Services");
        services.remove("OnyxxPlatformService");
        services.add("OnyxxPlatformService", platform);
        t.start();
        return platform;
    }

    private static void assertReleased(BOnyxxNetwork net, QuietPlatform platform)
    {
        // These flags are statics shared by every network instance, so a job that failed without
        // restoring them would leave them set for later tests.
        assertFalse("update flag released", BOnyxxNetwork.update_running);
        assertTrue("network reset enabled", BOnyxxNetwork.networkResetIsEnabled);
        assertTrue("network enabled", net.getEnabled());
        // No recorded command may make a path world-writable.
        for (String cmd : platform.commands)
            assertFalse("world-writable: " + cmd, cmd.startsWith("chmod 777"));
    }

    /** Runs the job here while another thread cuts short each of its pauses (the network's sleepTime ends on an interrupt). */
    private static void runQuickly(BSimpleJob job) throws Exception
    {
        // The waker interrupts this thread about once a millisecond until done is set, so each
        // pause inside the job ends almost at once instead of waiting out its delay.
        Thread runner = Thread.currentThread();
        AtomicBoolean done = new AtomicBoolean();
        Thread waker = new Thread(() -> { while (!done.get()) { runner.interrupt(); LockSupport.parkNanos(1_000_000); } });
        waker.start();
        try
        {
            job.run(null);
        }
        finally
        {
            // The waker may still send one last interrupt after done is set, so the flag is
            // cleared in a loop until the waker exits and once more after that, which leaves the
            // test thread uninterrupted for later steps.
            done.set(true);
            while (waker.isAlive()) Thread.interrupted();
            Thread.interrupted();
        }
    }

    /** The controller's platform service, keeping the commands it is given instead of running them. */
    public static final class QuietPlatform extends BOnyxxPlatformService
    {
        /**
         * Records the command instead of running it; the tests read commands to see what would
         * have been executed.
         */
        public void doFwSndCmd(String cmd) { commands.add(cmd); }

        /**
         * Package-private, so the tests in this class can read and clear it directly.
         */
        final List<String> commands = new ArrayList<>();
    }
}
