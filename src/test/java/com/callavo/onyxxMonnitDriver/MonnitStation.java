package com.callavo.onyxxMonnitDriver;

import static org.junit.Assert.assertEquals;

import com.callavo.onyxxDriver.TestStation;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example station (TestStation) whose Monnit network works on a gateway tree
 * that stubs/onyxx-host/monnit-tree lays out in a temporary directory: the
 * registered sensors 123456 (temperature), 654321 (dry contact) and 222222
 * (humidity). The test plays the gateway's part by writing its files.
 */
public final class MonnitStation implements AutoCloseable
{
    public MonnitStation() throws Exception
    {
        tree = Files.createTempDirectory("mm");
        // The gateway tree is laid out before the station is built on it.
        tree("");
        // Set only while the station is built and cleared even if that fails, so no later station
        // in this JVM sees this tree.
        System.setProperty("monnit.networkPath", tree.toString());
        try
        {
            t = new TestStation("Onyxx 534 VAV");
        }
        finally
        {
            System.clearProperty("monnit.networkPath");
        }
    }

    /** monnit-tree on this tree with these arguments: "ID" a sensor that has just joined, "ID TYPE" its first message. */
    public void tree(String args) throws Exception
    {
        // Relative to the working directory: tests must run from the folder that holds stubs.
        List<String> cmd = new ArrayList<>(Arrays.asList("stubs/onyxx-host/monnit-tree", tree.toString()));
        if (!args.isEmpty()) cmd.addAll(Arrays.asList(args.split(" ")));
        // A nonzero exit fails the test; the script's output goes to the test's own.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    public MonnitStation start()
    {
        t.start();
        return this;
    }

    public BOnyxxMonnitNetwork network() { return (BOnyxxMonnitNetwork)t.get("/Drivers/OnyxxMonnitNetwork"); }

    /** A device as the manager adds it, with its id and security code. */
    public <D extends BOnyxxMonnitDevice> D add(String name, D device, int id, String code)
    {
        device.setDeviceId(id);
        device.setSecurityCode(code);
        network().add(name, device);
        return device;
    }

    public String cmd(String line) { return t.cmd(line); }

    public String read(String file) throws IOException { return Files.readString(tree.resolve(file)); }

    /**
     * Every value ends in a newline: 0 gives "0\n", "" gives "\n".
     */
    public void write(String file, Object value) throws IOException { Files.writeString(tree.resolve(file), value + "\n"); }

    public static long now() { return System.currentTimeMillis() / 1000; }

    /** Every line written to a command file from now on: the file becomes a pipe that a thread reads. */
    public List<String> capture(String file) throws Exception
    {
        Path pipe = tree.resolve(file);
        // The command file must exist and is replaced; mkfifo fails on a path that is taken.
        Files.delete(pipe);
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor());
        // Read by the test thread while the reader appends.
        List<String> lines = new CopyOnWriteArrayList<>();
        Thread reader = new Thread(() -> {
            // Each writer's close ends the stream, so the pipe is opened again for the next
            // writer; opening waits for one.
            while (true)
            {
                try (BufferedReader r = Files.newBufferedReader(pipe))
                {
                    r.lines().forEach(lines::add);
                }
                catch (IOException e)
                {
                    // Ends the reader once the pipe can no longer be opened or read.
                    return;
                }
            }
        });
        // A daemon, so a reader still waiting for a writer does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    public void close() { t.close(); }

    public final Path tree;
    public final TestStation t;
}
