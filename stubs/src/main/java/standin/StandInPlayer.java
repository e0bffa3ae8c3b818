// Stand-in for a server's player: keeps the messages and sounds it receives, its op flag, granted permissions,
// XP level and inventory.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {

	private final String name;
	private final UUID uniqueId;
	private final Location location = new Location();
	private final StandInInventory inventory = new StandInInventory();
	private final Set<String> permissions = new HashSet<>();
	private final List<String> messages = new ArrayList<>();
	private final List<Sound> sounds = new ArrayList<>();
	private boolean op;
	private int level;

	public StandInPlayer(String name, UUID uniqueId) {
		this.name = name;
		this.uniqueId = uniqueId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uniqueId;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public StandInInventory getInventory() {
		return inventory;
	}

	/**
	 * The stand-in has no client to send the inventory to.
	 */
	@Override
	public void updateInventory() {
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void grant(String permission) {
		permissions.add(permission);
	}

	/**
	 * A permission no plug-in declares defaults to ops, as on a server.
	 */
	@Override
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		sounds.add(sound);
	}

	public List<Sound> getSounds() {
		return sounds;
	}
}
