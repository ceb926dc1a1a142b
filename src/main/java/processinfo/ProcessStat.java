package processinfo;

import com.rs.ads.ShellRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The statm line and oom_adj value of one process, as read by one shell run for a whole list.
 */
public final class ProcessStat {
	public String statm = "";
	public String oomAdj = "";

	public static String memoryCommand(int pid) {
		return "cat /proc/" + pid + "/statm";
	}

	public static String oomCommand(int pid) {
		return "cat /proc/" + pid + "/oom_adj";
	}

	/**
	 * Runs the given lines (each: echo of the pid, its memory command, its oom command) in one
	 * shell and maps each pid to the statm and oom_adj lines that follow it; a file that cannot be
	 * read leaves its value empty.
	 */
	public static HashMap<String, ProcessStat> readStats(String command) {
		HashMap<String, ProcessStat> stats = new HashMap<String, ProcessStat>();
		ArrayList<String> pids = new ArrayList<String>();
		Matcher echo = Pattern.compile("echo \"(\\d+)\"").matcher(command);
		while (echo.find()) {
			pids.add(echo.group(1));
		}
		if (pids.isEmpty()) {
			return stats;
		}
		ProcessStat current = null;
		int next = 0;
		for (String line : ShellRunner.getInstance().execute(command, false).split("\n")) {
			line = line.trim();
			if (next < pids.size() && line.equals(pids.get(next))) {
				current = new ProcessStat();
				stats.put(pids.get(next++), current);
			} else if (current != null && line.matches("\\d+( \\d+)+")) {
				current.statm = line;
			} else if (current != null && line.matches("-?\\d+")) {
				current.oomAdj = line;
			}
		}
		return stats;
	}
}
