/*
 * Runs the plug-in on a StandInServer set up by ServerTest and checks console lines and player
 * messages, compared with colour codes stripped. It covers enabling with and without the optional
 * plug-ins and disabling, and how /switcheroo answers the console, players without rights and
 * admins. Reload tests edit config.yml on disk between commands, then read back both the file and
 * getMainConfig(). Tab completion goes through server.tabComplete to SwitcherooTabCompletion,
 * which answers only operators and holders of switcheroo.admin, and only for the first argument.
 */
package com.pelvora.switcheroo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvora.switcheroo.command.MVSwitcheroo;
import com.pelvora.switcheroo.command.SwitcherooTabCompletion;

import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.realized.tokenmanager.TokenManagerPlugin;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Sound;
import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Enabling, disabling and the /switcheroo command.
 */
class CommandTest extends ServerTest {

	/**
	 * The help page as it reads once colours are stripped; each help request must send these three
	 * lines in this order, so two requests give six lines.
	 */
	private static final List<String> HELP = List.of("[Switcheroo] Admin Help Commands:",
			"[Switcheroo] /switcheroo help - Shows this help page.", "[Switcheroo] /switcheroo reload - Reloads the config.yml.");

	/**
	 * A player who has switcheroo.admin but is not an operator, so the permission branch of the
	 * admin check is tested apart from setOp(true).
	 */
	private StandInPlayer admin() {
		StandInPlayer admin = server.join("Admin");
		admin.grant("switcheroo.admin");
		return admin;
	}

	@Test
	void enableHooksEachPluginWritesTheConfigAndRegistersTheCommand() throws Exception {
		// The optional plug-ins are enabled before Switcheroo so its enable finds them; the
		// expected console lists their hook lines in this order, then the created line.
		enableStandIn("PlaceholderAPI", PlaceholderAPIPlugin.class);
		enableStandIn("Vault", Vault.class);
		TokenManagerPlugin tokens = enableStandIn("TokenManager", TokenManagerPlugin.class);
		SwitcherooPlugin plugin = enable();

		assertEquals(List.of("[Switcheroo] PlaceholderAPI hooked!",
				"[Switcheroo] Vault hooked! Optional charge feature using Vault economy is now allowed!",
				"[Switcheroo] TokenManager hooked! Optional charge feature using tokens is now allowed!",
				"[Switcheroo] Created the config.yml!"), console());
		// With no config.yml on disk, the file written on enable must match the jar's config text
		// exactly.
		assertEquals(jarConfig(), Files.readString(configFile.toPath()));
		// Checked by identity: getEconomy must return the very provider Vault registered with the
		// services manager.
		assertSame(server.getRegistration(Economy.class).getProvider(), plugin.getEconomy());
		assertSame(tokens, plugin.getTokenManager());
		PluginCommand command = server.getPluginCommand("switcheroo");
		assertInstanceOf(MVSwitcheroo.class, command.getExecutor());
		assertInstanceOf(SwitcherooTabCompletion.class, command.getTabCompleter());
	}

	@Test
	void enableWithoutHooksKeepsAnExistingConfig() throws Exception {
		// Writing an edited config before enabling means the plug-in must keep it: only the
		// missing-PlaceholderAPI notice is logged, with no created line.
		SwitcherooPlugin plugin = enable("prefix: '&7[&dSwitch&beroo&7]'", "prefix: '&7[Mine]'");
		String written = Files.readString(configFile.toPath());

		assertEquals(List.of("[Switcheroo] PlaceholderAPI not found. Feel free to install PlaceholderAPI (by lamp_keeper) "
				+ "in order to use additional placeholders."), console());
		assertEquals(written, Files.readString(configFile.toPath()));
		// The edited prefix line sits in the Messages section, so the admin's value is read back
		// under Messages.prefix.
		assertEquals("&7[Mine]", plugin.getMainConfig().getString("Messages.prefix"));
		assertNull(plugin.getEconomy());
	}

	@Test
	void disableClearsThePluginAndCancelsOnlyItsTasks() throws Exception {
		enableStandIn("PlaceholderAPI", PlaceholderAPIPlugin.class);
		Vault vault = enableStandIn("Vault", Vault.class);
		SwitcherooPlugin plugin = enable();
		// Index 0 flags the Switcheroo task and index 1 the Vault task, both due one tick later.
		boolean[] ran = new boolean[2];
		server.scheduleSyncDelayedTask(plugin, () -> ran[0] = true, 1);
		server.scheduleSyncDelayedTask(vault, () -> ran[1] = true, 1);

		// Disabling comes before the tick; server.tick() then runs whatever is still queued, so
		// Vault's task running shows that only Switcheroo's tasks were cancelled.
		server.disablePlugin(plugin);
		server.tick();

		// Disabling must clear the static plugin reference, the placeholders flag and the economy.
		assertNull(SwitcherooPlugin.plugin);
		assertFalse(plugin.placeholders);
		assertNull(plugin.getEconomy());
		assertFalse(ran[0]);
		assertTrue(ran[1]);
	}

	@Test
	void consoleGetsTheCreditLine() throws Exception {
		enable();
		// A bare /switcheroo from the console is answered with a single credit line, checked as
		// the last console line.
		server.dispatchCommand(server.getConsoleSender(), "switcheroo");

		assertEquals("[Switcheroo] Developed by [Quillmaker] for https://pelvora.com!", console().get(console().size() - 1));
	}

	@Test
	void plainPlayerGetsTheCentredCreditBox() throws Exception {
		enable();
		StandInPlayer player = server.join("Steve");
		// A player without op or switcheroo.admin gets the credit box even for reload, so the
		// sub-command is not run for them.
		server.dispatchCommand(player, "switcheroo reload");

		List<String> box = player.getMessages();
		assertEquals(6, box.size());
		assertEquals("\u00A76\u00A7m+\u00A7e\u00A7m--------------------------------------------------\u00A76\u00A7m+", box.get(0));
		assertTrue(box.get(1).matches(" {30,} "), box.get(1));
		// Bold letters count their glyph plus 2 px, so "Switcheroo" is 64 px. Centred by
		// sendCenteredMessage, 154 − 32 = 122 gives 31 spaces, above the required 20.
		assertTrue(box.get(2).matches(" {20,}\u00A7d\u00A7lSwitch\u00A7b\u00A7leroo"), box.get(2));
		assertTrue(box.get(3).indexOf('\u00A7') < box.get(2).indexOf('\u00A7'), "the wider line starts further left");
		assertEquals("Developed By Quillmaker", seen(player).get(3).trim());
	}

	@Test
	void adminsGetTheHelpPage() throws Exception {
		enable();
		StandInPlayer op = server.join("Op");
		op.setOp(true);
		// An operator asks twice, with no argument and with the unknown argument '?', and gets the
		// help page each time.
		server.dispatchCommand(op, "switcheroo");
		server.dispatchCommand(op, "switcheroo ?");
		StandInPlayer admin = admin();
		// An extra argument after a known sub-command still gets the help page instead of a
		// reload.
		server.dispatchCommand(admin, "switcheroo reload now");

		assertEquals(List.of(HELP, HELP).stream().flatMap(List::stream).toList(), seen(op));
		assertEquals(HELP, seen(admin));
		// The raw first line shows the &-coded prefix translated to section-sign codes and the
		// heading in red.
		assertEquals("\u00A77[\u00A7dSwitch\u00A7beroo\u00A77] \u00A7cAdmin Help Commands:", admin.getMessages().get(0));
	}

	@Test
	void reloadAddsMissingKeysAndKeepsTheAdminsValues() throws Exception {
		// Renaming on-cooldown to removed leaves the file without on-cooldown and with an extra
		// key, and the cooldown becomes 5 instead of 1.
		SwitcherooPlugin plugin = enable("  on-cooldown:", "  removed:", "cooldown: 1", "cooldown: 5");
		StandInPlayer admin = admin();
		// 'rl' is accepted as a reload alias, although tab completion offers only help and reload.
		server.dispatchCommand(admin, "switcheroo rl");

		assertEquals(List.of("[Switcheroo] The config.yml has been reloaded!"), seen(admin));
		assertEquals(List.of(Sound.BLOCK_NOTE_BLOCK_PLING), admin.getSounds());
		// These three checks match ConfigUpdater.update, which only adds keys the file lacks: the
		// admin's 5 stays, on-cooldown returns with the jar's text, and the extra key is not
		// deleted.
		assertEquals(5, plugin.getMainConfig().getInt("Data.cooldown", 0));
		assertEquals("%prefix% &cYou can't convert skulls for another &4%cooldown%&c!",
				plugin.getMainConfig().getString("Messages.on-cooldown"));
		assertTrue(plugin.getMainConfig().contains("Messages.removed"));
	}

	@Test
	void reloadWritesADeletedConfigAgainAndKeepsTheOldOneWhenBroken() throws Exception {
		SwitcherooPlugin plugin = enable();
		StandInPlayer admin = admin();
		// Deleting the file between enable and reload makes reload create it again, logging the
		// same created line as a first enable.
		Files.delete(configFile.toPath());
		server.dispatchCommand(admin, "switcheroo refresh");

		assertTrue(configFile.exists());
		assertEquals("[Switcheroo] Created the config.yml!", console().get(console().size() - 1));
		assertEquals(List.of("[Switcheroo] The config.yml has been reloaded!"), seen(admin));

		// ConfigUpdater.update throws on invalid YAML before anything is written, and the test
		// expects the broken text to stay on disk with the previously loaded prefix kept.
		Files.writeString(configFile.toPath(), "Messages: [broken");
		server.dispatchCommand(admin, "switcheroo reload");

		assertEquals("[Switcheroo] Failed to reload config.yml!", console().get(console().size() - 1));
		// The admin still has only the first reload message; the failed reload answers on the
		// console instead.
		assertEquals(1, admin.getMessages().size());
		assertEquals("Messages: [broken", Files.readString(configFile.toPath()));
		assertEquals("&7[&dSwitch&beroo&7]", plugin.getMainConfig().getString("Messages.prefix"));
	}

	@Test
	void tabCompletionOffersSubCommandsToAdminsOnly() throws Exception {
		enable();
		StandInPlayer op = server.join("Op");
		op.setOp(true);

		// The typed text is lower-cased and matched as a prefix, so 're' gives only reload and an
		// empty argument gives both, in array order.
		assertEquals(List.of("reload"), server.tabComplete(op, "switcheroo re"));
		assertEquals(List.of("help", "reload"), server.tabComplete(admin(), "switcheroo "));
		// A plain player gets nothing. A trailing space after reload makes a second argument, so
		// even an operator gets nothing.
		assertEquals(List.of(), server.tabComplete(server.join("Steve"), "switcheroo re"));
		assertEquals(List.of(), server.tabComplete(op, "switcheroo reload "));
	}
}
