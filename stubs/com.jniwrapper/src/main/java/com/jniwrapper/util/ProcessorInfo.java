// Stand-in for the Windows native-access library's processor information (com.jniwrapper, not on
// Maven Central). Reads the processor fields that /proc/cpuinfo shows; 0 or null where it has none.
package com.jniwrapper.util;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ProcessorInfo {
	private String name;
	private int family, model, stepping;
	private long frequency;

	public static ProcessorInfo getInstance() {
		ProcessorInfo info = new ProcessorInfo();
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
				int i = line.indexOf(':');
				if (i < 0) continue;
				String k = line.substring(0, i).trim(), v = line.substring(i + 1).trim();
				if (k.equals("model name") && info.name == null) info.name = v;
				else if (k.equals("cpu family") && info.family == 0) info.family = parse(v);
				else if (k.equals("model") && info.model == 0) info.model = parse(v);
				else if (k.equals("stepping") && info.stepping == 0) info.stepping = parse(v);
				else if (k.equals("cpu MHz") && info.frequency == 0) info.frequency = (long) Double.parseDouble(v);
			}
		} catch (Exception e) {
			// no processor information readable
		}
		return info;
	}

	private static int parse(String v) {
		try { return Integer.parseInt(v); } catch (NumberFormatException e) { return 0; }
	}

	public String getProcessorName() { return name; }
	public int getFamily() { return family; }
	public int getModel() { return model; }
	public int getStepping() { return stepping; }
	public long getFrequency() { return frequency; }
}
