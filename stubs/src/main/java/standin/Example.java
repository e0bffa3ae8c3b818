// The example: does a server's part for the built plug-in jar (given as the argument) in the stand-in server,
// and prints what each sender was told.
package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Example {

	public static void main(String[] args) throws Exception {
		File jar = new File(args[0]);
		File folder = new File(jar.getAbsoluteFile().getParentFile(), "example-server");
		if (folder.exists()) {
			try (var paths = Files.walk(folder.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		StandInServer server = new StandInServer(folder);
		JavaPlugin plugin = server.loadPlugin(jar);
		server.enablePlugin(plugin);

		System.out.println("> /switcheroo (console)");
		server.dispatchCommand(server.getConsoleSender(), "switcheroo");

		StandInPlayer admin = server.join("Admin");
		admin.setOp(true);
		server.dispatchCommand(admin, "switcheroo help");
		print("> /switcheroo help (op)", admin);

		StandInPlayer alice = server.join("Alice");
		alice.grant("mvswitcheroo.changeskull");
		alice.setLevel(60);
		alice.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD));
		Player bob = server.join("Bob");
		for (int click = 1; click <= 2; click++) {
			System.out.println("> Alice (level " + alice.getLevel() + ") right-clicks Bob, click " + click);
			server.callEvent(new PlayerInteractAtEntityEvent(alice, bob, EquipmentSlot.HAND));
			print("", alice);
			SkullMeta head = (SkullMeta) alice.getInventory().getItemInMainHand().getItemMeta();
			System.out.println("  head: " + ChatColor.stripColor(head.getDisplayName()) + ", lore " + ChatColor.stripColor(String.valueOf(head.getLore()))
					+ ", owner " + head.getOwningPlayer().getName() + "; Alice's level: " + alice.getLevel());
		}
		server.disablePlugin(plugin);
	}

	private static void print(String heading, StandInPlayer player) {
		if (!heading.isEmpty()) {
			System.out.println(heading);
		}
		player.getMessages().forEach(line -> System.out.println("  " + player.getName() + " was told: " + ChatColor.stripColor(line)));
		player.getMessages().clear();
	}
}
