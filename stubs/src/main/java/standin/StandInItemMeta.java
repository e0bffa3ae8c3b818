// Stand-in for a server's item meta: display name, lore and, for heads, the owner.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Holds a display name, lore list and head owner in plain fields; lore is copied on both get and
 * set, and equality and hash compare owners only by UUID.
 */
public class StandInItemMeta implements SkullMeta {

	private String displayName;
	private List<String> lore;
	private OfflinePlayer owner;

	/**
	 * "" when no name is set, as on a server.
	 */
	@Override
	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	@Override
	public void setDisplayName(String name) {
		this.displayName = name;
	}

	@Override
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public boolean hasOwner() {
		return owner != null;
	}

	@Override
	public OfflinePlayer getOwningPlayer() {
		return owner;
	}

	@Override
	public boolean setOwningPlayer(OfflinePlayer owner) {
		this.owner = owner;
		return true;
	}

	@Override
	public StandInItemMeta clone() {
		StandInItemMeta copy = new StandInItemMeta();
		copy.displayName = displayName;
		copy.lore = lore;
		copy.owner = owner;
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof StandInItemMeta meta && Objects.equals(displayName, meta.displayName)
				&& Objects.equals(lore, meta.lore) && Objects.equals(ownerId(), meta.ownerId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, ownerId());
	}

	private Object ownerId() {
		return owner == null ? null : owner.getUniqueId();
	}
}
