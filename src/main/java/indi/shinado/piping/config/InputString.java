/*
 * Holds one constant: fake boot and network log text that the console can type out on its own.
 */
package indi.shinado.piping.config;

/** Text typed out by the console's automatic input and the hacker-style widgets. */
public class InputString {
    /**
     * This is the default of InternalConfigs.getAutoInputString, which reads it one line at a
     * time, so each entry ends in "\n". The string therefore also ends in a newline after its last
     * entry.
     */
    public static final String LOG =
            "[    0.000000] Booting kernel on physical CPU 0x0000000000\n" +
            "[    0.000000] Linux version 4.19.113-aris (build@aris) #1 SMP PREEMPT\n" +
            "[    0.004210] Memory: 3795628K/4012032K available\n" +
            "[    0.012840] Mount-cache hash table entries: 8192\n" +
            "[    0.031337] CPU features: detected: 32-bit EL0 Support\n" +
            "[    0.052113] smp: Brought up 1 node, 8 CPUs\n" +
            "[    0.081942] NET: Registered protocol family 16\n" +
            "[    0.102577] SCSI subsystem initialized\n" +
            "[    0.143006] random: crng init done\n" +
            "[    0.198734] EXT4-fs (dm-0): mounted filesystem with ordered data mode\n" +
            "[    0.230119] init: starting service 'netd'...\n" +
            "[    0.251870] wlan0: associated, signal -48dBm\n" +
            "[    0.274455] ssh: handshake with 10.0.0.7 complete, cipher aes256-gcm\n" +
            "[    0.301210] firewall: 3 rules loaded, port 22 open\n" +
            "[    0.325679] scan: 192.168.1.0/24 -> 12 hosts up\n" +
            "[    0.350094] decrypt: key found, access granted\n";
}
