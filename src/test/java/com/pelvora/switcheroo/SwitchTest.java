/*
 * Alice holds a plain player head and has mvswitcheroo.changeskull; each test fires
 * PlayerInteractAtEntityEvent from her at Bob. It then checks the head she gets, what she paid
 * (levels, Vault money, tokens or named items), the chat and console lines and the cooldown. Each
 * test picks the price by editing the jar's config through enable, usually dropping the
 * level-charge line and uncommenting another option. alice() must run before click because it also
 * sets the bob field. The refusal tests check that nothing is charged and no cooldown starts.
 */
package com.pelvora.switcheroo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvora.switcheroo.cooldown.CooldownManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.realized.tokenmanager.TokenManagerPlugin;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Switching a head, its prices, refusals and cooldowns.
 */
class SwitchTest extends ServerTest {

	/**
	 * The jar config's level-charge line with its newline; replacing it with nothing removes the
	 * level price, so another option applies.
	 */
	private static final String LEVELS = "    level-charge: 50\n";
	/**
	 * %vault_rankprefix% is text from the jar's config, left unresolved when PlaceholderAPI is not
	 * enabled.
	 */
	private static final String SWITCHED = "[Switcheroo] You spent 50 xp levels to switch the skull in hand to %vault_rankprefix%Bob's head!";

	/**
	 * Set by alice() and clicked in every switch.
	 */
	private StandInPlayer bob;

	/**
	 * Alice may switch heads and holds one head in her main hand.
	 */
	private StandInPlayer alice(int level) {
		StandInPlayer alice = server.join("Alice");
		alice.grant("mvswitcheroo.changeskull");
		alice.setLevel(level);
		// One plain PLAYER_HEAD; tests later change its amount or owner.
		alice.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD));
		bob = server.join("Bob");
		return alice;
	}

	private void click(Player player, Entity clicked, EquipmentSlot hand) {
		server.callEvent(new PlayerInteractAtEntityEvent(player, clicked, hand));
	}

	private static ItemStack gold(int amount, String name) {
		ItemStack gold = new ItemStack(Material.GOLD_INGOT, amount);
		ItemMeta meta = gold.getItemMeta();
		meta.setDisplayName(name);
		gold.setItemMeta(meta);
		return gold;
	}

	/**
	 * The meta of the first head in storage that has an owner, or null.
	 */
	private static SkullMeta ownedHead(StandInPlayer player) {
		// Heads without an owner, such as those still waiting to be switched, are skipped, so the
		// result is the switched head.
		for (ItemStack item : player.getInventory().getStorageContents()) {
			if (item != null && item.getType() == Material.PLAYER_HEAD && ((SkullMeta) item.getItemMeta()).hasOwner()) {
				return (SkullMeta) item.getItemMeta();
			}
		}
		return null;
	}

	private static String last(StandInPlayer player) {
		return seen(player).get(seen(player).size() - 1);
	}

	@Test
	void switchPayingLevelsGivesTheClickedPlayersHead() throws Exception {
		// The date pattern is widened to milliseconds so the lore date can be compared as text
		// with a time taken just before the click.
		enable("'MM-dd-yyyy'", "'yyyy-MM-dd HH:mm:ss.SSS'");
		StandInPlayer alice = alice(60);
		// Two heads in hand: the switch must use up exactly one.
		alice.getInventory().getItemInMainHand().setAmount(2);
		// The pause puts the click after enabling, so a date fixed at start-up would come out
		// earlier than before and fail the comparison below.
		Thread.sleep(5);
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		click(alice, bob, EquipmentSlot.HAND);

		SkullMeta head = ownedHead(alice);
		// Cutting the fixed coloured prefix off the second lore line leaves the formatted date.
		String date = head.getLore().get(1).substring("\u00A77Switched on \u00A7d".length());
		assertEquals(bob.getUniqueId(), head.getOwningPlayer().getUniqueId());
		assertEquals("%vault_rankprefix%Bob\u00A7f's Head", head.getDisplayName());
		assertEquals(List.of("\u00A77The head of \u00A7eBob", "\u00A77Switched on \u00A7d" + date), head.getLore());
		// Strings in yyyy-MM-dd HH:mm:ss.SSS form sort in time order, so compareTo acts as a time
		// check.
		assertTrue(date.compareTo(before) >= 0, date + " is the date of the click, not of the start");
		assertEquals(1, alice.getInventory().getItemInMainHand().getAmount());
		// 60 levels minus the 50-level price leaves 10.
		assertEquals(10, alice.getLevel());
		assertEquals(List.of(SWITCHED), seen(alice));
		assertEquals(List.of(Sound.ENTITY_EXPERIENCE_ORB_PICKUP), alice.getSounds());
		assertEquals("[Switcheroo] Alice converted a skull to %vault_rankprefix%Bob's head on " + date + "!",
				console().get(console().size() - 1));
		// A newly made CooldownManager sees the cooldown, so the state is not tied to one
		// instance.
		assertTrue(new CooldownManager(alice).hasCooldown());
	}

	@Test
	void switchPayingVaultMoney() throws Exception {
		enableStandIn("Vault", Vault.class);
		// The provider comes from the services manager, so deposits go into the same Bank the
		// plug-in charges.
		Economy economy = server.getRegistration(Economy.class).getProvider();
		// Drops the level price and uncomments vault-charge; the messages below show its price is
		// $2,500.
		enable(LEVELS, "", "# vault-charge", "vault-charge");
		StandInPlayer alice = alice(60);
		// $1,000 against $2,500 is $1,500 short, shown with comma formatting.
		economy.depositPlayer(alice, 1000);
		click(alice, bob, EquipmentSlot.HAND);

		assertEquals("[Switcheroo] You don't have enough money to switch this skull! You need $1,500 more!", last(alice));
		// 1,000 + 1,500 = 2,500, exactly the price, so the balance ends at 0.
		economy.depositPlayer(alice, 1500);
		click(alice, bob, EquipmentSlot.HAND);

		assertEquals(0, economy.getBalance(alice));
		assertEquals(bob.getUniqueId(), ownedHead(alice).getOwningPlayer().getUniqueId());
		assertEquals("[Switcheroo] You spent $2,500 to switch the skull in hand to %vault_rankprefix%Bob's head!", last(alice));
	}

	@Test
	void switchPayingTokensWhenVaultHasNoOption() throws Exception {
		enableStandIn("Vault", Vault.class);
		// Vault is enabled but vault-charge stays commented out, so the tokens option is the one
		// that applies.
		TokenManagerPlugin tokens = enableStandIn("TokenManager", TokenManagerPlugin.class);
		enable(LEVELS, "", "# tokens-charge", "tokens-charge");
		StandInPlayer alice = alice(60);
		// 7 of 20 tokens is 13 short; adding 18 makes 25, and paying 20 leaves 5.
		tokens.addTokens(alice, 7);
		click(alice, bob, EquipmentSlot.HAND);

		assertEquals("[Switcheroo] You don't have enough tokens to switch this skull! You need 13 more!", last(alice));
		tokens.addTokens(alice, 18);
		click(alice, bob, EquipmentSlot.HAND);

		assertEquals(5, tokens.getTokens(alice).getAsLong());
		assertEquals("[Switcheroo] You spent 20 tokens to switch the skull in hand to %vault_rankprefix%Bob's head!", last(alice));
	}

	@Test
	void switchPayingItemsCountsNamedStacksAcrossSlots() throws Exception {
		// replace changes every occurrence, so every line commented out as '#   ' is restored
		// along with item-charge.
		enable(LEVELS, "", "# item-charge:", "item-charge:", "#   ", "    ");
		StandInPlayer alice = alice(60);
		// Only the §6-named stack counts: 40 of the 64 needed is 24 short, and the 64 plainly
		// named ingots do not match.
		alice.getInventory().setItem(1, gold(40, "\u00A76Gold"));
		alice.getInventory().setItem(2, gold(64, "Gold"));
		click(alice, bob, EquipmentSlot.HAND);

		assertEquals("[Switcheroo] You don't have enough Gold (Gold Ingot) to switch this skull! You need 24 more!", last(alice));
		// 40 + 30 = 70 matching ingots; paying 64 empties slot 1, takes 24 from slot 3 to leave 6,
		// and leaves slot 2 untouched.
		alice.getInventory().setItem(3, gold(30, "\u00A76Gold"));
		click(alice, bob, EquipmentSlot.HAND);

		assertEquals("[Switcheroo] You spent 64 Gold (Gold Ingot) to switch the skull in hand to %vault_rankprefix%Bob's head!", last(alice));
		assertNull(alice.getInventory().getItem(1));
		assertEquals(64, alice.getInventory().getItem(2).getAmount());
		assertEquals(6, alice.getInventory().getItem(3).getAmount());
	}

	@Test
	void refusalsChargeNothing() throws Exception {
		enable();
		StandInPlayer alice = alice(30);
		// Steve holds a head but lacks mvswitcheroo.changeskull.
		StandInPlayer steve = server.join("Steve");
		steve.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD));
		click(steve, bob, EquipmentSlot.HAND);
		assertEquals(List.of("[Switcheroo] You don't have permission to switch skulls!"), seen(steve));

		// 30 levels against the 50-level price is 20 short.
		click(alice, bob, EquipmentSlot.HAND);
		assertEquals("[Switcheroo] You don't have enough xp levels to switch this skull! You need 20 more!", last(alice));

		alice.setLevel(60);
		// Filling slots 1 to 35 with swords leaves no free slot for the new head.
		for (int slot = 1; slot < 36; slot++) {
			alice.getInventory().setItem(slot, new ItemStack(Material.DIAMOND_SWORD));
		}
		click(alice, bob, EquipmentSlot.HAND);
		assertEquals("[Switcheroo] You don't have enough space in your inventory to convert a skull!", last(alice));
		// A refused switch must not start the cooldown.
		assertFalse(new CooldownManager(alice).hasCooldown());

		// Giving the held head Bob as owner makes the switch a no-op, refused with the 'already
		// the same' message.
		SkullMeta owned = (SkullMeta) alice.getInventory().getItemInMainHand().getItemMeta();
		owned.setOwningPlayer(bob);
		alice.getInventory().getItemInMainHand().setItemMeta(owned);
		click(alice, bob, EquipmentSlot.HAND);
		assertEquals("[Switcheroo] This skull is already the same as %vault_rankprefix%Bob!", last(alice));

		// A click on an Entity that is not a player, and an off-hand click while the head is in
		// the main hand, must both be ignored silently; Alice's three messages are the three
		// refusals above.
		click(alice, new Entity() {
			@Override
			public Location getLocation() {
				return new Location();
			}
		}, EquipmentSlot.HAND);
		click(alice, bob, EquipmentSlot.OFF_HAND);
		assertEquals(3, alice.getMessages().size());
		// Nothing was charged: her level and head count are still as set before the refusals.
		assertEquals(60, alice.getLevel());
		assertEquals(1, alice.getInventory().getItemInMainHand().getAmount());
	}

	@Test
	void offHandHeadIsTheOneUsedUp() throws Exception {
		enable();
		StandInPlayer alice = alice(60);
		// The head moves to the off hand and a sword takes the main hand, so only the off-hand
		// click finds a head.
		alice.getInventory().setItemInOffHand(alice.getInventory().getItemInMainHand());
		alice.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));
		click(alice, bob, EquipmentSlot.OFF_HAND);

		assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getItemInMainHand().getType());
		// The used-up off-hand head leaves AIR, and the switched head goes into storage.
		assertEquals(Material.AIR, alice.getInventory().getItemInOffHand().getType());
		assertEquals(bob.getUniqueId(), ownedHead(alice).getOwningPlayer().getUniqueId());
		assertEquals(10, alice.getLevel());
	}

	@Test
	void cooldownLastsTheConfiguredMinutesAndSurvivesAKick() throws Exception {
		// A 2-minute cooldown; 120 levels pay for two switches, so only the cooldown can stop the
		// second.
		enable("cooldown: 1", "cooldown: 2");
		StandInPlayer alice = alice(120);
		click(alice, bob, EquipmentSlot.HAND);
		alice.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD));
		click(alice, bob, EquipmentSlot.HAND);

		// The remaining time reads 2m, or 1m 59s once a second has passed; the refused second
		// click charges nothing, so 120 − 50 = 70 levels remain.
		assertTrue(last(alice).matches("\\[Switcheroo] You can't convert skulls for another (2m|1m 59s)!"), last(alice));
		assertEquals(70, alice.getLevel());
		server.callEvent(new PlayerKickEvent(alice));
		assertTrue(new CooldownManager(alice).hasCooldown());
		// timeLeft takes seconds: under a minute gives seconds only, whole minutes give minutes
		// only, otherwise both.
		assertEquals("45s", SwitcherooPlugin.plugin.timeLeft(45));
		assertEquals("1m", SwitcherooPlugin.plugin.timeLeft(60));
		assertEquals("1m 30s", SwitcherooPlugin.plugin.timeLeft(90));
	}

	@Test
	void expiredCooldownLetsTheNextSwitchThroughAndIsClearedOnKickAndQuit() throws Exception {
		// A zero-minute cooldown is already over, so back-to-back switches both go through: 170 −
		// 2 × 50 = 70.
		enable("cooldown: 1", "cooldown: 0");
		StandInPlayer alice = alice(170);
		click(alice, bob, EquipmentSlot.HAND);
		alice.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD));
		click(alice, bob, EquipmentSlot.HAND);

		assertEquals(List.of(SWITCHED, SWITCHED), seen(alice));
		assertEquals(70, alice.getLevel());
		// Both a kick and a quit must leave no cooldown behind.
		server.callEvent(new PlayerKickEvent(alice));
		assertFalse(new CooldownManager(alice).hasCooldown());
		alice.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD));
		click(alice, bob, EquipmentSlot.HAND);
		server.callEvent(new PlayerQuitEvent(alice));
		assertFalse(new CooldownManager(alice).hasCooldown());
	}

	@Test
	void placeholdersAreResolvedForTheClickedPlayer() throws Exception {
		enableStandIn("PlaceholderAPI", PlaceholderAPIPlugin.class);
		// %vault_rankprefix% becomes '%player_name%:' and the lore's %player% becomes
		// %player_name%, which PlaceholderAPI resolves against Bob, not Alice. A cooldown of 0
		// lets the second click reach the 'already the same' check.
		enable("%vault_rankprefix%", "%player_name%:", "of &e%player%", "of &e%player_name%", "cooldown: 1", "cooldown: 0");
		StandInPlayer alice = alice(120);
		click(alice, bob, EquipmentSlot.HAND);
		// The new head fills the emptied hand, so this click holds Bob's head and is refused as
		// already the same.
		click(alice, bob, EquipmentSlot.HAND);

		SkullMeta head = ownedHead(alice);
		// White codes are removed so only the resolved text is compared.
		assertEquals("Bob:Bob's Head", head.getDisplayName().replace("\u00A7f", ""));
		assertEquals("\u00A77The head of \u00A7eBob", head.getLore().get(0));
		assertEquals(List.of("[Switcheroo] You spent 50 xp levels to switch the skull in hand to Bob:Bob's head!",
				"[Switcheroo] This skull is already the same as Bob:Bob!"), seen(alice));
		assertTrue(console().get(console().size() - 1).startsWith("[Switcheroo] Alice converted a skull to Bob:Bob's head on "));
	}

	@Test
	void levelOptionWinsAndShortfallsFollowCommaFormatting() throws Exception {
		// Even with vault-charge enabled the level price applies: 2,500 − 10 = 2,490 short,
		// written with a comma.
		enableStandIn("Vault", Vault.class);
		enable("# vault-charge", "vault-charge", "level-charge: 50", "level-charge: 2500");
		StandInPlayer alice = alice(10);
		click(alice, bob, EquipmentSlot.HAND);
		assertEquals("[Switcheroo] You don't have enough xp levels to switch this skull! You need 2,490 more!", last(alice));

		// A new server over the same folder; this enable rewrites config.yml with commas off and
		// vault-charge still commented out.
		startServer();
		enable("comma-formatting: true", "comma-formatting: false", "level-charge: 50", "level-charge: 2500");
		alice = alice(10);
		click(alice, bob, EquipmentSlot.HAND);
		assertEquals("[Switcheroo] You don't have enough xp levels to switch this skull! You need 2490 more!", last(alice));
		alice.setLevel(2500);
		click(alice, bob, EquipmentSlot.HAND);
		// Paying exactly the 2,500-level price leaves 0.
		assertEquals(0, alice.getLevel());
		assertEquals("[Switcheroo] You spent 2500 xp levels to switch the skull in hand to %vault_rankprefix%Bob's head!", last(alice));
	}

	@Test
	void headHasNoLoreWithoutTheLoreKey() throws Exception {
		// Removing the whole lore block gives a head whose getLore() is null rather than an empty
		// list.
		enable("    lore:\n      - '&7The head of &e%player%'\n      - '&7Switched on &d%date%'\n", "");
		StandInPlayer alice = alice(60);
		click(alice, bob, EquipmentSlot.HAND);

		assertNull(ownedHead(alice).getLore());
	}
}
