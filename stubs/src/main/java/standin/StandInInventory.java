// Stand-in for a server's player inventory: 36 storage slots, one of them held, and the off hand. A stack whose
// amount drops to 0 leaves its slot empty.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {

	private final ItemStack[] storage = new ItemStack[36];
	private ItemStack offHand;
	/**
	 * The held hotbar slot: the stand-in's players never change it.
	 */
	private final int heldSlot = 0;

	private static ItemStack present(ItemStack item) {
		return item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
	}

	private static ItemStack orAir(ItemStack item) {
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	@Override
	public ItemStack[] getStorageContents() {
		ItemStack[] contents = new ItemStack[storage.length];
		for (int slot = 0; slot < storage.length; slot++) {
			contents[slot] = getItem(slot);
		}
		return contents;
	}

	/**
	 * The live stack in the slot, or null when it is empty.
	 */
	@Override
	public ItemStack getItem(int index) {
		return storage[index] = present(storage[index]);
	}

	@Override
	public void setItem(int index, ItemStack item) {
		storage[index] = item;
	}

	@Override
	public ItemStack getItemInMainHand() {
		return orAir(getItem(heldSlot));
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(heldSlot, item);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return orAir(offHand = present(offHand));
	}

	@Override
	public void setItemInOffHand(ItemStack item) {
		this.offHand = item;
	}

	/**
	 * Fills similar stacks first, then empty slots; returns what did not fit, by argument index.
	 */
	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int amount = items[i].getAmount();
			for (boolean intoSimilar : new boolean[] {true, false}) {
				for (int slot = 0; slot < storage.length && amount > 0; slot++) {
					ItemStack stack = getItem(slot);
					if (intoSimilar ? stack != null && stack.isSimilar(items[i]) : stack == null) {
						if (stack == null) {
							storage[slot] = stack = items[i].clone();
							stack.setAmount(0);
						}
						int moved = Math.max(0, Math.min(amount, items[i].getMaxStackSize() - stack.getAmount()));
						stack.setAmount(stack.getAmount() + moved);
						amount -= moved;
					}
				}
			}
			putLeftover(leftover, i, items[i], amount);
		}
		return leftover;
	}

	/**
	 * Takes from similar stacks across the storage slots; returns what was not found, by argument
	 * index.
	 */
	@Override
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int amount = items[i].getAmount();
			for (int slot = 0; slot < storage.length && amount > 0; slot++) {
				ItemStack stack = getItem(slot);
				if (stack != null && stack.isSimilar(items[i])) {
					int taken = Math.min(amount, stack.getAmount());
					stack.setAmount(stack.getAmount() - taken);
					amount -= taken;
				}
			}
			putLeftover(leftover, i, items[i], amount);
		}
		return leftover;
	}

	private static void putLeftover(HashMap<Integer, ItemStack> leftover, int index, ItemStack item, int amount) {
		if (amount > 0) {
			ItemStack rest = item.clone();
			rest.setAmount(amount);
			leftover.put(index, rest);
		}
	}
}
