/*
 * Turns a player head held in either hand into a head of another player when the holder
 * right-clicks that player, and charges one configured price for it. Messages, prices and options
 * are read from the main config once, when the listener is built. %prefix% and the fixed cost
 * amounts are filled in then, while the target's name, the date and PlaceholderAPI values are
 * filled in on each click. onChangeSkull checks the hand, the head, the target, the permission and
 * the cooldown, and refuses a head the target already owns. It then takes the first payment mode
 * whose option is set, in the order levels, Vault money, TokenManager tokens, items; Vault and
 * TokenManager also need their plugin enabled. changePlayerSkull uses getFreeSpace to check for
 * room and gives the new head before the price is taken and a cooldown is started through
 * CooldownManager, and the kick and quit handlers drop cooldown entries whose time has run out.
 */
package com.pelvora.switcheroo.listener;

import com.pelvora.switcheroo.SwitcherooPlugin;
import com.pelvora.switcheroo.api.MessageUtil;
import com.pelvora.switcheroo.cooldown.CooldownManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.NonNull;

import me.clip.placeholderapi.PlaceholderAPI;
import me.realized.tokenmanager.api.TokenManager;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * A Bukkit listener whose field initializers copy the config when an instance is built. Values
 * changed in the config after that are not seen by this instance, because every message, price and
 * option below is a plain field set once.
 */
public class ConversionHandler implements Listener {

    /**
     * Read from the static SwitcherooPlugin.plugin when the instance is built, so that field must
     * already be set. Every config-backed field below calls plugin.getMainConfig() in its
     * initializer, and field initializers run in textual order after this one.
     */
    private SwitcherooPlugin plugin = SwitcherooPlugin.plugin;

    /**
     * Returns how many units of target would still fit in the main storage slots.
     * For example, with a max stack of 64, two empty slots and one similar stack of 40 give 64 +
     * 64 + 24 = 152. The result is 0 when nothing fits.
     */
    @NonNull
    public static int getFreeSpace(@NonNull Player player, @NonNull ItemStack target) {

        // Running total of units that fit. An empty slot adds a whole stack, a similar stack adds
        // its headroom, and a slot holding anything else adds nothing.
        int freeSpots = 0;
        ItemStack cloned = target.clone();

        for (ItemStack item : player.getInventory().getStorageContents()) {

            // A null entry in the storage array is an empty slot, so it can take a full stack of
            // target, for example 1 for an item that does not stack.
            if (item == null) {
                freeSpots+= cloned.getMaxStackSize();
            }
            else if (item.isSimilar(cloned)) {
                // isSimilar compares type and meta but not amount, so any partial stack of the
                // same item can take more. A full stack of 64 adds 64 - 64 = 0.
                freeSpots+= cloned.getMaxStackSize() - item.getAmount();
            }
        }

        // A full inventory of unrelated items leaves freeSpots at 0, which goes to the else branch
        // and returns 0. changePlayerSkull reads that value as no room.
        if (freeSpots > 0) {
            return freeSpots;
        }
        else {
            return 0;
        }
    }

    /**
     * Counts the items in the main storage slots that match target by material and by display
     * name, with both names passed through MessageUtil.color so they are compared in the same
     * form. Amount, lore and other meta are not compared. For example, with target a GOLD_INGOT
     * named &6Gold, stacks of 64 and 10 with that name plus 5 ingots named otherwise give 74.
     */
    @NonNull
    public int getTotalItemCount(@NonNull Player player, @NonNull ItemStack target) {

        int count = 0;

        // getStorageContents covers the main storage slots only, so armor and off-hand items are
        // never counted toward the item price.
        for (ItemStack items : player.getInventory().getStorageContents() ) {

            // Empty slots can come back as null or as AIR. Both are skipped before getItemMeta is
            // read.
            if (items == null || items.getType() == Material.AIR) continue;

            // A stack counts only when both its material and its colored name equal target's. Each
            // match then adds its whole amount.
            if (items.getType() == target.getType() && (MessageUtil.color(items.getItemMeta().getDisplayName()).equals(MessageUtil.color(target.getItemMeta().getDisplayName()))))
                count+= items.getAmount();
        }

        // The result is the sum over all matching stacks, so a price can be met by items spread
        // over several slots.
        return count;
    }

    /**
     * Gives changer one new head owned by player, named name, with lore only when it is non-empty,
     * and takes one item from skull, the stack of the hand that clicked. Returns the new head, or
     * null when there is no room, in which case the inventory is left unchanged.
     */
    private ItemStack changePlayerSkull(@NonNull Player changer, @NonNull ItemStack skull, @NonNull Player player, @NonNull String name, List<String> lore) {

        // Read before any change so the held stack can be lowered by exactly one once room is
        // confirmed.
        int skullAmount = skull.getAmount();

        // A fresh one-item stack is built instead of a copy of skull, so the old head's name, lore
        // and owner do not carry over to the new head.
        @NonNull ItemStack skullStack = new ItemStack(Material.PLAYER_HEAD, 1);
        @NonNull SkullMeta skullMeta = (SkullMeta) skullStack.getItemMeta();

        // The caller has already filled %player% and placeholders. Only color codes are translated
        // here.
        skullMeta.setDisplayName(MessageUtil.color(name));

        // A null or empty list leaves the head without lore. The caller passes null when
        // hasSkullLore is false.
        if (lore != null && !lore.isEmpty()) {
            skullMeta.setLore(lore);
        }

        // A fresh head meta with no owner takes the second half of this condition. That is how the
        // new head comes to belong to the player passed in, who is the clicked target in every
        // caller.
        if (skullMeta.hasOwner() && skullMeta.getOwningPlayer().getUniqueId() != player.getUniqueId() || !skullMeta.hasOwner()) {
            skullMeta.setOwningPlayer(player);
        }

        // getItemMeta hands out a copy, so the edited meta must be written back or the name, lore
        // and owner would not reach the stack.
        skullStack.setItemMeta(skullMeta);

        // Room is checked before the held stack shrinks, so a slot that using up the last held
        // head would free does not count. With no room the method returns null and skull keeps its
        // amount.
        if (getFreeSpace(changer, skullStack) > 0) {
            // Takes one head from the clicked hand. A stack of 3 becomes 2, and a stack of 1
            // becomes 0, which leaves no head in that hand.
            skull.setAmount(skullAmount > 1 ? skullAmount - 1 : 0);
        }
        else {
            return null;
        }

        // addItem places the head in a similar stack or an empty slot. getFreeSpace has just shown
        // at least one unit of room for it.
        changer.getInventory().addItem(skullStack);

        // Callers only test the result for null. A non-null result means the head was handed over
        // and the price may now be taken.
        return skullStack;
    }

    /**
     * Builds a one-item stack of material with a colored display name. onChangeSkull uses it as
     * the template for the item price and sets its amount afterwards.
     */
    @NonNull
    public static ItemStack createItem(@NonNull Material material, @NonNull String name) {

        @NonNull ItemStack itemStack = new ItemStack(material);
        @NonNull ItemMeta itemMeta = itemStack.getItemMeta();

        itemMeta.setDisplayName(MessageUtil.color(name));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Default used when the key is absent. Every player-facing message below has %prefix% replaced
     * with this value once, at construction.
     */
    private String prefix = plugin.getMainConfig().getString("Messages.prefix", "&7[&dSwitch&beroo&7]");
    /**
     * Groups thousands in cost and shortfall numbers. In a locale that groups with commas, 2500
     * prints as 2,500, and 1499.75 prints as 1,500 because the pattern keeps no fraction digits.
     */
    @NonNull private DecimalFormat formatter = new DecimalFormat("#,###");
    /**
     * When false, numbers go through String.valueOf instead, so 2500 stays 2500 and a money
     * shortfall keeps its fraction, such as 1499.75.
     */
    private boolean addCommas = plugin.getMainConfig().getBoolean("Data.comma-formatting", true);
    /**
     * Sent by either hand's branch, with a bass note, when the clicker lacks the convert
     * permission.
     */
    private String noPermission = plugin.getMainConfig().getString("Messages.no-permission").replaceAll("%prefix%", prefix);
    /**
     * Sent when changePlayerSkull returns null because there is no room for the new head. Nothing
     * is charged and no cooldown starts in that case.
     */
    private String fullInventory = plugin.getMainConfig().getString("Messages.inventory-is-full", "%prefix% &cYou don't have enough space in your inventory to convert a skull!").replaceAll("%prefix%", prefix);
    /**
     * Level price. It is compared with the clicker's current level and subtracted from the level
     * read at the start of the click.
     */
    private int skullCostLevel = plugin.getMainConfig().getInt("Data.payment-options.level-charge", 50);
    /**
     * Money price for Vault. It is widened to a double for has, withdrawPlayer and the shortfall
     * sum.
     */
    private int skullCostVault = plugin.getMainConfig().getInt("Data.payment-options.vault-charge", 2500);
    /**
     * Token price, compared with the balance that TokenManager reports as a long.
     */
    private int skullCostTokens = plugin.getMainConfig().getInt("Data.payment-options.tokens-charge", 20);
    /**
     * Material.valueOf needs an exact enum constant name, so a config value that matches no
     * material makes building the listener throw IllegalArgumentException.
     */
    private Material skullCostItemMaterial = Material.valueOf(plugin.getMainConfig().getString("Data.payment-options.item-charge.material", "GOLD_INGOT"));
    /**
     * Number of matching items removed per conversion. It is also the amount set on the template
     * stack used for removal.
     */
    private int skullCostItemAmount = plugin.getMainConfig().getInt("Data.payment-options.item-charge.amount", 64);
    /**
     * Display name the paying items must carry. getTotalItemCount compares it after coloring.
     */
    private String skullCostItemName = plugin.getMainConfig().getString("Data.payment-options.item-charge.name", "&6Gold");
    /**
     * Name template for the new head. %player% is filled on each click and the rest goes through
     * plugin.replacePlaceholderAPI for the target.
     */
    private String skullName = plugin.getMainConfig().getString("Data.skull-data.name", "%vault_rankprefix%%player%&f's Head");
    /**
     * contains with ignoreDefault false also counts a lore key that exists only in the config
     * defaults. When this is false the new head gets no lore, even if skullLore has lines.
     */
    private boolean hasSkullLore = plugin.getMainConfig().contains("Data.skull-data.lore", false);
    /**
     * Raw lore lines. onChangeSkull only reads them and builds a new changedLore list on each
     * click.
     */
    private List<String> skullLore = plugin.getMainConfig().getStringList("Data.skull-data.lore");
    /**
     * Played on each successful conversion. The config value must name a sound that Sound.valueOf
     * accepts, or construction fails.
     */
    private Sound skullSound = Sound.valueOf(plugin.getMainConfig().getString("Data.conversion-sound", "ENTITY_EXPERIENCE_ORB_PICKUP"));
    /**
     * %level% stays in the text here and is replaced on each click with the number of levels still
     * needed.
     */
    private String notEnoughLevels = plugin.getMainConfig().getString("Messages.not-enough-levels", "%prefix% &cYou don't have enough xp levels to switch this skull! You need &4%level% &cmore!").replaceAll("%prefix%", prefix);
    /**
     * %money% is left for the click, where it becomes the price minus the Vault balance.
     */
    private String notEnoughMoney = plugin.getMainConfig().getString("Messages.not-enough-money", "%prefix% &cYou don't have enough money to switch this skull! You need &4$%money% &cmore!").replaceAll("%prefix%", prefix);
    /**
     * %tokens% is filled on each click with the price minus the token balance.
     */
    private String notEnoughTokens = plugin.getMainConfig().getString("Messages.not-enough-tokens", "%prefix% &cYou don't have enough tokens to switch this skull! You need &4%tokens% &cmore!").replaceAll("%prefix%", prefix);
    /**
     * %item-name%, %item-type% and %amount% are all filled on each click, the last with how many
     * matching items are still needed.
     */
    private String notEnoughItems = plugin.getMainConfig().getString("Messages.not-enough-items", "%prefix% &cYou don't have enough &6%item-name% &7(&e%item-type%&7) &cto switch this skull! You need &4%amount% &cmore!").replaceAll("%prefix%", prefix);
    /**
     * The level price is fixed, so %level% is filled once here, and %player% with other
     * placeholders waits for the click. With addCommas and a price of 1500 the text reads 1,500 in
     * a comma-grouping locale.
     */
    private String switchedHeadsLevels = plugin.getMainConfig().getString("Messages.switched-heads-using-levels", "%prefix% &eYou spent &a%level% &exp levels to switch the skull in hand to %vault_rankprefix%%player%&e's head!")
            .replaceAll("%prefix%", prefix)
            .replace("%level%", addCommas ? formatter.format(skullCostLevel) : String.valueOf(skullCostLevel));
    /**
     * Pre-filled the same way. The $ in the template stays plain text because replace takes a
     * literal and not a regex or group reference.
     */
    private String switchedHeadsVault = plugin.getMainConfig().getString("Messages.switched-heads-using-vault", "%prefix% &eYou spent &a$%money% &eto switch the skull in hand to %vault_rankprefix%%player%&e's head!")
            .replaceAll("%prefix%", prefix)
            .replace("%money%", addCommas ? formatter.format(skullCostVault) : String.valueOf(skullCostVault));
    /**
     * Same pattern for tokens. Only %player% and PlaceholderAPI values remain for the click.
     */
    private String switchedHeadsTokens = plugin.getMainConfig().getString("Messages.switched-heads-using-tokens", "%prefix% &eYou spent &a%tokens% &etokens to switch the skull in hand to %vault_rankprefix%%player%&e's head!")
            .replaceAll("%prefix%", prefix)
            .replace("%tokens%", addCommas ? formatter.format(skullCostTokens) : String.valueOf(skullCostTokens));
    /**
     * %item-type% is the material name run through MessageUtil.capitalizeFully, with underscores
     * then turned into spaces. %item-name% is the configured name and is colored later along with
     * the whole message.
     */
    private String switchedHeadsItems = plugin.getMainConfig().getString("Messages.switched-heads-using-items", "%prefix% &eYou spent &a%amount% &6%item-name% &7(&e%item-type%&7) &eto switch the skull in hand to %vault_rankprefix%%player%&e's head!")
            .replaceAll("%prefix%", prefix)
            .replace("%item-type%", MessageUtil.capitalizeFully(skullCostItemMaterial.name()).replace("_", " "))
            .replace("%item-name%", skullCostItemName)
            .replace("%amount%", addCommas ? formatter.format(skullCostItemAmount) : String.valueOf(skullCostItemAmount));
    /**
     * Pattern for %date% in lore and in the console log. Field order puts it before currentDate,
     * which is built from it.
     */
    private String dateFormat = plugin.getMainConfig().getString("Data.date-format", "MM-dd-yyyy");
    /**
     * ignoreDefault is true here, so the level option counts only when the loaded config itself
     * has the key. The other three options also accept keys found only in the defaults.
     */
    private boolean containsLevelOption = plugin.getMainConfig().contains("Data.payment-options.level-charge", true);
    /**
     * Vault is the second mode tried. It is used only when the level option is off and the Vault
     * plugin is enabled.
     */
    private boolean containsVaultOption = plugin.getMainConfig().contains("Data.payment-options.vault-charge", false);
    /**
     * Third mode. It needs TokenManager enabled and is reached only when neither earlier mode was
     * chosen.
     */
    private boolean containsTokensOption = plugin.getMainConfig().contains("Data.payment-options.tokens-charge", false);
    /**
     * Item payment is last and needs no other plugin. If it is off too and no earlier mode
     * applies, a click converts nothing and sends no message.
     */
    private boolean containsItemOption = plugin.getMainConfig().contains("Data.payment-options.item-charge", false);
    /**
     * The console line uses the plugin's name for %prefix% instead of the chat prefix. %switcher%,
     * %player% and %date% are filled on each click.
     */
    private String conversionSkullLog = plugin.getMainConfig().getString("Messages.conversion-of-skull-log", "[%prefix%] &e%switcher% &bconverted a skull to %vault_rankprefix%%player%&b's head on &d%date%&b!").replaceAll("%prefix%", plugin.getName());
    /**
     * Sent when the held head is already owned by the clicked player, judged by UUID. No price or
     * cooldown follows.
     */
    private String skullAlreadyOfPlayer = plugin.getMainConfig().getString("Messages.skull-already-of-player", "%prefix% &cThis skull is already the same as %vault_rankprefix%%player%&c!").replaceAll("%prefix%", prefix);
    /**
     * %cooldown% is filled with plugin.timeLeft of the remaining seconds after a cast to int.
     */
    private String onCooldown = plugin.getMainConfig().getString("Messages.on-cooldown", "%prefix% &cYou can't convert skulls for another &4%cooldown%&c!").replaceAll("%prefix%", prefix);

    /**
     * One formatter for the listener, shared by every click. Field order places it after
     * dateFormat, so the configured pattern is already set when it is built.
     */
    @NonNull final SimpleDateFormat currentDate = new SimpleDateFormat(dateFormat);

    /**
     * Runs at MONITOR and skips cancelled events, so it acts after other handlers and only on
     * clicks that still stand. The main-hand and off-hand branches hold the same steps, each
     * reading the head from the hand that fired the event. A conversion gives the head first, then
     * takes the price, starts the cooldown and logs to the console. Refusals that send a message
     * also play a bass note.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChangeSkull(@NonNull PlayerInteractAtEntityEvent e) {

        // The clicker, who holds the head and pays for the conversion.
        @NonNull Player player = e.getPlayer();
        // Level snapshot taken before any change. The level charge sets the new level from it, so
        // 75 levels and a price of 50 leave 25.
        int playerLevel = player.getLevel();
        // Every %date% in the lore and the log of this click formats this instant.
        @NonNull Date dayClickedSkull = new Date();
        // PlayerInteractAtEntityEvent can fire once for each hand, so the branch is chosen by the
        // hand in the event and only that hand's item is checked.
        EquipmentSlot handType = e.getHand();
        // Filled by whichever branch runs and handed to changePlayerSkull only when hasSkullLore
        // is true.
        List<String> changedLore = new ArrayList<>();

        // Main-hand path. The off-hand path further down repeats it step for step.
        if (handType == EquipmentSlot.HAND) {
            // Anything other than a player head in this hand ends the handler with no message.
            if (player.getInventory().getItemInMainHand().getType() == Material.PLAYER_HEAD) {
                // The cast holds because the item was just checked to be PLAYER_HEAD, whose meta
                // is a SkullMeta.
                @NonNull SkullMeta heldSkull = (SkullMeta) player.getInventory().getItemInMainHand().getItemMeta();

                // Clicks on entities that are not players do nothing and send no message.
                if (e.getRightClicked() instanceof Player) {

                    // The target whose head is made and whose name and placeholders fill the
                    // messages.
                    @NonNull Player clickedPlayer = (Player) e.getRightClicked();

                    // The permission is checked before the cooldown, so a player without it never
                    // sees the cooldown message.
                    if (player.hasPermission("mvswitcheroo.changeskull")) {

                        // Each CooldownManager here is a new instance for the same player. The
                        // click is blocked only when an entry exists and its remaining seconds are
                        // above zero, so an expired entry that was not removed lets the click
                        // through.
                        if (new CooldownManager(player).hasCooldown()) {

                            // The remaining seconds are cast to int and formatted by
                            // plugin.timeLeft before the positive check below.
                            String newCooldown = onCooldown.replace("%cooldown%", plugin.timeLeft((int) new CooldownManager(player).getRemainingSeconds()));

                            if (new CooldownManager(player).getRemainingSeconds() > 0) {

                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                // replaceAll with [ ]+ turns each run of spaces into one, so gaps
                                // in the formatted time text collapse.
                                player.sendMessage(MessageUtil.color(newCooldown.replaceAll("[ ]+", " ")));

                                // Returning here skips all message building and charging for this
                                // click.
                                return;
                            }
                        }

                        // Built before the owner check because the owned-head branch needs it.
                        // %player% is filled first, and other placeholders then resolve for
                        // clickedPlayer.
                        String newAlreadyOfPlayer = skullAlreadyOfPlayer.replace("%player%", clickedPlayer.getName());
                        String placeholderAlreadyOfPlayer = plugin.replacePlaceholderAPI(clickedPlayer, newAlreadyOfPlayer);

                        // The log line takes the target's name, the clicker's name and this
                        // click's date. It is only sent after a conversion goes through.
                        String newConversionSkullLog = conversionSkullLog.replace("%player%", clickedPlayer.getName()).replace("%switcher%", player.getName()).replace("%date%", currentDate.format(dayClickedSkull));
                        // Placeholders in the log resolve for the target, not for the clicker.
                        String placeholderConversionSkullLog = plugin.replacePlaceholderAPI(clickedPlayer, newConversionSkullLog);

                        // A head with no owner goes straight to payment. An owned head first has
                        // its owner compared with the target in the else branch.
                        if (!heldSkull.hasOwner()) {

                            // %player% is replaced before placeholder handling, so the target's
                            // name appears even when placeholders are off.
                            String newSkullName = skullName.replace("%player%", clickedPlayer.getName());
                            String placeholderSkullName = plugin.replacePlaceholderAPI(clickedPlayer, newSkullName);
                            // Starts as the configured list. When placeholders are on, it is
                            // swapped for the list that PlaceholderAPI returns.
                            List<String> newSkullLore = skullLore;

                            // plugin.placeholders gates the PlaceholderAPI call. Lore placeholders
                            // resolve for the target.
                            if (plugin.placeholders) newSkullLore = PlaceholderAPI.setPlaceholders(clickedPlayer, newSkullLore);

                            // Each line gets %player% and %date% filled and is then colored, so
                            // changedLore ends with one entry per configured line.
                            for (String lore : newSkullLore) {
                                changedLore.add(MessageUtil.color(lore.replace("%player%", clickedPlayer.getName()).replace("%date%", currentDate.format(dayClickedSkull))));
                            }

                            // Success messages for all four modes are built now, though only the
                            // one for the chosen mode is sent.
                            String newSwitchedHeadsVault = switchedHeadsVault.replace("%player%", clickedPlayer.getName());
                            String placeholderSwitchedHeadsVault = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsVault);

                            String newSwitchedHeadsLevels = switchedHeadsLevels.replace("%player%", clickedPlayer.getName());
                            String placeholderSwitchedHeadsLevels = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsLevels);

                            String newSwitchedHeadsTokens = switchedHeadsTokens.replace("%player%", clickedPlayer.getName());
                            String placeholderSwitchedHeadsTokens = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsTokens);

                            String newSwitchedHeadsItems = switchedHeadsItems.replace("%player%", clickedPlayer.getName());
                            String placeholderSwitchedHeadsItems = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsItems);

                            // The level shortfall is computed whether or not it is used. With a
                            // price of 50 and level 32 it reads 18.
                            String newNotEnoughLevels = notEnoughLevels.replace("%level%", addCommas ? formatter.format(skullCostLevel - player.getLevel()) : String.valueOf(skullCostLevel - player.getLevel()));

                            // Money, token and item shortfalls need a live balance or count, so
                            // those messages are copied here and filled only when their own check
                            // fails.
                            String newNotEnoughMoney = notEnoughMoney;

                            String newNotEnoughTokens = notEnoughTokens;

                            String newNotEnoughItems = notEnoughItems;

                            // The stack in the clicked hand. changePlayerSkull lowers its amount
                            // directly, which is how the old head is spent.
                            @NonNull ItemStack skullHand = player.getInventory().getItemInMainHand();

                            // Modes are tried in a fixed order and at most one runs: levels, then
                            // Vault, then tokens, then items.
                            if (containsLevelOption) {

                                // The comparison includes equality, so a player at exactly the
                                // price may pay and ends at level 0.
                                if (player.getLevel() >= skullCostLevel) {

                                    // A null result means no room, and the level is then left
                                    // untouched.
                                    @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                    if (skull != null) {

                                        // By this point the head is already in the inventory. The
                                        // sound and message go out before the level is taken.
                                        player.playSound(player.getLocation(), skullSound, 1, 1);
                                        player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsLevels));

                                        // Uses the level read at the start of the handler minus
                                        // the price, for example 75 - 50 = 25.
                                        player.setLevel(playerLevel - skullCostLevel);

                                        // Each startCooldown call in this handler sits after a
                                        // conversion that went through, so refusals start no
                                        // cooldown.
                                        new CooldownManager(player).startCooldown();

                                        // Console record of the conversion, colored the same way
                                        // as the chat messages.
                                        Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                    }

                                    else {
                                        // No head was given, so nothing is charged and no cooldown
                                        // starts.
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                        player.sendMessage(MessageUtil.color(fullInventory));
                                    }

                                } else {

                                    // Sends the shortfall built earlier, such as 18 for level 32
                                    // against a price of 50.
                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                    player.sendMessage(MessageUtil.color(newNotEnoughLevels));
                                }

                            }

                            else if (Bukkit.getPluginManager().isPluginEnabled("Vault") && containsVaultOption) {

                                // The economy comes from the plugin. This branch is reached only
                                // when Vault is enabled and the level option is off.
                                Economy eco = plugin.getEconomy();

                                // A player with no Vault account gets neither a head nor a
                                // message.
                                if (eco.hasAccount(player)) {

                                    // has compares the balance with the price, and a balance equal
                                    // to the price is enough.
                                    if (eco.has(player, skullCostVault)) {

                                        @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                        if (skull != null) {

                                            player.playSound(player.getLocation(), skullSound, 1, 1);
                                            player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsVault));

                                            // The money is withdrawn after the head was added. The
                                            // result of withdrawPlayer is not read.
                                            eco.withdrawPlayer(player, skullCostVault);

                                            new CooldownManager(player).startCooldown();

                                            Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                        }

                                        else {
                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                            player.sendMessage(MessageUtil.color(fullInventory));
                                        }

                                    } else {

                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                        // The balance is a double, so the shortfall may have a
                                        // fraction: 2500 - 1000.25 = 1499.75, shown as 1,500 with
                                        // addCommas or 1499.75 without it.
                                        newNotEnoughMoney = newNotEnoughMoney.replace("%money%", addCommas ? formatter.format(skullCostVault - eco.getBalance(player)) : String.valueOf(skullCostVault - eco.getBalance(player)));

                                        player.sendMessage(MessageUtil.color(newNotEnoughMoney));
                                    }

                                }

                            }

                            else if (Bukkit.getPluginManager().isPluginEnabled("TokenManager") && containsTokensOption) {

                                // Token balances come from the TokenManager instance held by the
                                // plugin.
                                TokenManager tm = plugin.getTokenManager();

                                // getTokens returns an OptionalLong. When it is empty, the click
                                // ends with no head and no message.
                                if (tm.getTokens(player).isPresent()) {

                                    // The balance is read again for the comparison, and a balance
                                    // equal to the price passes.
                                    if (tm.getTokens(player).getAsLong() >= skullCostTokens) {

                                        @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                        if (skull != null) {

                                            player.playSound(player.getLocation(), skullSound, 1, 1);
                                            player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsTokens));

                                            // Tokens are removed only after the head was added,
                                            // and the cooldown follows.
                                            tm.removeTokens(player, skullCostTokens);

                                            new CooldownManager(player).startCooldown();

                                            Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                        }

                                        else {
                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                            player.sendMessage(MessageUtil.color(fullInventory));
                                        }

                                    } else {

                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                        // Shortfall in tokens: with a price of 20 and a balance of
                                        // 7 the message shows 13.
                                        newNotEnoughTokens = newNotEnoughTokens.replace("%tokens%", addCommas ? formatter.format(skullCostTokens - tm.getTokens(player).getAsLong()) : String.valueOf(skullCostTokens - tm.getTokens(player).getAsLong()));

                                        player.sendMessage(MessageUtil.color(newNotEnoughTokens));
                                    }

                                }

                            }

                            else if (containsItemOption) {

                                // Template carrying the paying material and its colored name.
                                // getTotalItemCount matches against it, and removeItem uses it
                                // below.
                                @NonNull ItemStack removedItem = createItem(skullCostItemMaterial, skullCostItemName);

                                // Only the configured cost is taken from the inventory
                                removedItem.setAmount(skullCostItemAmount);

                                // Matching stacks across the main storage are summed, so 40 in one
                                // slot and 30 in another meet a price of 64.
                                if (getTotalItemCount(player, removedItem) >= skullCostItemAmount) {

                                    @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                    if (skull != null) {

                                        player.playSound(player.getLocation(), skullSound, 1, 1);
                                        player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsItems));

                                        // removeItem takes the template's amount from stacks that
                                        // Bukkit treats as similar to it, across as many slots as
                                        // needed.
                                        player.getInventory().removeItem(removedItem);
                                        // Resends the inventory to the client so the removed items
                                        // disappear from the player's screen.
                                        player.updateInventory();

                                        new CooldownManager(player).startCooldown();

                                        Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                    }

                                    else {
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                        player.sendMessage(MessageUtil.color(fullInventory));
                                    }

                                }

                                else {

                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                    // With 40 matching items and a price of 64, %amount% reads 24.
                                    // The count is taken again for this message.
                                    newNotEnoughItems = newNotEnoughItems.replace("%item-type%", MessageUtil.capitalizeFully(skullCostItemMaterial.name()).replace("_", " ")).replace("%item-name%", skullCostItemName).replace("%amount%", addCommas ? formatter.format(skullCostItemAmount - getTotalItemCount(player, removedItem)) : String.valueOf(skullCostItemAmount - getTotalItemCount(player, removedItem)));

                                    player.sendMessage(MessageUtil.color(newNotEnoughItems));
                                }

                            }

                        } else {
                            // The owner's UUID equals the target's, so converting would change
                            // nothing. The click is refused without a charge or a cooldown.
                            if (heldSkull.getOwningPlayer().getUniqueId().equals(clickedPlayer.getUniqueId())) {

                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                player.sendMessage(MessageUtil.color(placeholderAlreadyOfPlayer));

                            } else if (!heldSkull.getOwningPlayer().getUniqueId().equals(clickedPlayer.getUniqueId())) {

                                // From here the owned-head branch repeats the unowned one, with
                                // the same name, lore, messages and payment order, because the
                                // owner differs from the target.
                                String newSkullName = skullName.replace("%player%", clickedPlayer.getName());
                                String placeholderSkullName = plugin.replacePlaceholderAPI(clickedPlayer, newSkullName);
                                List<String> newSkullLore = skullLore;

                                // Same placeholder gate as in the unowned branch. Lore resolves
                                // for the target.
                                if (plugin.placeholders) newSkullLore = PlaceholderAPI.setPlaceholders(clickedPlayer, newSkullLore);

                                for (String lore : newSkullLore) {
                                    changedLore.add(MessageUtil.color(lore.replace("%player%", clickedPlayer.getName()).replace("%date%", currentDate.format(dayClickedSkull))));
                                }

                                String newSwitchedHeadsVault = switchedHeadsVault.replace("%player%", clickedPlayer.getName());
                                String placeholderSwitchedHeadsVault = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsVault);

                                String newSwitchedHeadsLevels = switchedHeadsLevels.replace("%player%", clickedPlayer.getName());
                                String placeholderSwitchedHeadsLevels = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsLevels);

                                String newSwitchedHeadsTokens = switchedHeadsTokens.replace("%player%", clickedPlayer.getName());
                                String placeholderSwitchedHeadsTokens = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsTokens);

                                String newSwitchedHeadsItems = switchedHeadsItems.replace("%player%", clickedPlayer.getName());
                                String placeholderSwitchedHeadsItems = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsItems);

                                // Level shortfall for this branch, again computed up front from
                                // the current level.
                                String newNotEnoughLevels = notEnoughLevels.replace("%level%", addCommas ? formatter.format(skullCostLevel - player.getLevel()) : String.valueOf(skullCostLevel - player.getLevel()));

                                String newNotEnoughMoney = notEnoughMoney;

                                String newNotEnoughTokens = notEnoughTokens;

                                String newNotEnoughItems = notEnoughItems;

                                // The clicked-hand stack that changePlayerSkull lowers by one on
                                // success.
                                @NonNull ItemStack skullHand = player.getInventory().getItemInMainHand();

                                // Same mode order as above: levels first, and only when the loaded
                                // config has the key itself.
                                if (containsLevelOption) {

                                    if (player.getLevel() >= skullCostLevel) {

                                        @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                        if (skull != null) {

                                            player.playSound(player.getLocation(), skullSound, 1, 1);
                                            player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsLevels));

                                            // Charges from the snapshot level taken at the top of
                                            // the handler.
                                            player.setLevel(playerLevel - skullCostLevel);

                                            new CooldownManager(player).startCooldown();

                                            Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                        }

                                        else {
                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                            player.sendMessage(MessageUtil.color(fullInventory));
                                        }

                                    } else {

                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                        player.sendMessage(MessageUtil.color(newNotEnoughLevels));
                                    }

                                }

                                else if (Bukkit.getPluginManager().isPluginEnabled("Vault") && containsVaultOption) {

                                    Economy eco = plugin.getEconomy();

                                    // As above, a player with no account gets no head and no
                                    // message.
                                    if (eco.hasAccount(player)) {

                                        if (eco.has(player, skullCostVault)) {

                                            @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                            if (skull != null) {

                                                player.playSound(player.getLocation(), skullSound, 1, 1);
                                                player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsVault));

                                                // Money leaves only after the head was added.
                                                eco.withdrawPlayer(player, skullCostVault);

                                                new CooldownManager(player).startCooldown();

                                                Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                            }

                                            else {
                                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                                player.sendMessage(MessageUtil.color(fullInventory));
                                            }

                                        } else {

                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                            // Same shortfall sum as the unowned branch, with the
                                            // double balance subtracted from the price.
                                            newNotEnoughMoney = newNotEnoughMoney.replace("%money%", addCommas ? formatter.format(skullCostVault - eco.getBalance(player)) : String.valueOf(skullCostVault - eco.getBalance(player)));

                                            player.sendMessage(MessageUtil.color(newNotEnoughMoney));
                                        }

                                    }

                                }

                                else if (Bukkit.getPluginManager().isPluginEnabled("TokenManager") && containsTokensOption) {

                                    TokenManager tm = plugin.getTokenManager();

                                    // An empty token balance ends the click with no message.
                                    if (tm.getTokens(player).isPresent()) {

                                        if (tm.getTokens(player).getAsLong() >= skullCostTokens) {

                                            @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                            if (skull != null) {

                                                player.playSound(player.getLocation(), skullSound, 1, 1);
                                                player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsTokens));

                                                // Tokens are taken after the head was added.
                                                tm.removeTokens(player, skullCostTokens);

                                                new CooldownManager(player).startCooldown();

                                                Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                            }

                                            else {
                                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                                player.sendMessage(MessageUtil.color(fullInventory));
                                            }

                                        } else {

                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                            // Shortfall is the price minus the long balance, for
                                            // example 20 - 7 = 13.
                                            newNotEnoughTokens = newNotEnoughTokens.replace("%tokens%", addCommas ? formatter.format(skullCostTokens - tm.getTokens(player).getAsLong()) : String.valueOf(skullCostTokens - tm.getTokens(player).getAsLong()));

                                            player.sendMessage(MessageUtil.color(newNotEnoughTokens));
                                        }

                                    }

                                }

                                else if (containsItemOption) {

                                    // Template for the item price, with the material and colored
                                    // name from the config.
                                    @NonNull ItemStack removedItem = createItem(skullCostItemMaterial, skullCostItemName);

                                    // Only the configured cost is taken from the inventory
                                    removedItem.setAmount(skullCostItemAmount);

                                    // Summed over all matching storage stacks by material and
                                    // colored name.
                                    if (getTotalItemCount(player, removedItem) >= skullCostItemAmount) {

                                        @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                        if (skull != null) {

                                            player.playSound(player.getLocation(), skullSound, 1, 1);
                                            player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsItems));

                                            // Removes the configured amount from similar stacks,
                                            // then the next line resends the inventory.
                                            player.getInventory().removeItem(removedItem);
                                            player.updateInventory();

                                            new CooldownManager(player).startCooldown();

                                            Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                        }

                                        else {
                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                            player.sendMessage(MessageUtil.color(fullInventory));
                                        }

                                    }

                                    else {

                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                        // The shortfall is the price minus the current matching
                                        // count, such as 64 - 40 = 24.
                                        newNotEnoughItems = newNotEnoughItems.replace("%item-type%", MessageUtil.capitalizeFully(skullCostItemMaterial.name()).replace("_", " ")).replace("%item-name%", skullCostItemName).replace("%amount%", addCommas ? formatter.format(skullCostItemAmount - getTotalItemCount(player, removedItem)) : String.valueOf(skullCostItemAmount - getTotalItemCount(player, removedItem)));

                                        player.sendMessage(MessageUtil.color(newNotEnoughItems));
                                    }

                                }

                            }
                        }
                    } else {

                        // A player without the permission hears the bass note and gets the
                        // no-permission message. The cooldown is never checked.
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                        player.sendMessage(MessageUtil.color(noPermission));
                    }
                }

            }

        } else if (handType == EquipmentSlot.OFF_HAND) {

            // Off-hand path: the same steps as the main-hand path, but the head that is checked
            // and the stack that shrinks come from the off hand.
            if (player.getInventory().getItemInOffHand().getType() == Material.PLAYER_HEAD) {
                @NonNull SkullMeta heldSkull = (SkullMeta) player.getInventory().getItemInOffHand().getItemMeta();

                // As in the main-hand path, only player targets go on.
                if (e.getRightClicked() instanceof Player) {

                    @NonNull Player clickedPlayer = (Player) e.getRightClicked();

                    // Same permission as the main-hand path, checked before the cooldown.
                    if (player.hasPermission("mvswitcheroo.changeskull")) {

                        // Cooldown check as in the main-hand path, where only a positive remaining
                        // time blocks.
                        if (new CooldownManager(player).hasCooldown()) {

                            String newCooldown = onCooldown.replace("%cooldown%", plugin.timeLeft((int) new CooldownManager(player).getRemainingSeconds()));

                            if (new CooldownManager(player).getRemainingSeconds() > 0) {

                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                // Spaces collapse the same way before the cooldown message is
                                // sent.
                                player.sendMessage(MessageUtil.color(newCooldown.replaceAll("[ ]+", " ")));

                                return;
                            }
                        }

                        // Built before the owner check, which needs it when the held head already
                        // belongs to the target.
                        String newAlreadyOfPlayer = skullAlreadyOfPlayer.replace("%player%", clickedPlayer.getName());
                        String placeholderAlreadyOfPlayer = plugin.replacePlaceholderAPI(clickedPlayer, newAlreadyOfPlayer);

                        // Log line for this click, filled with both names and the click date.
                        String newConversionSkullLog = conversionSkullLog.replace("%player%", clickedPlayer.getName()).replace("%switcher%", player.getName()).replace("%date%", currentDate.format(dayClickedSkull));
                        String placeholderConversionSkullLog = plugin.replacePlaceholderAPI(clickedPlayer, newConversionSkullLog);

                        // Unowned off-hand heads go straight to payment, and owned ones are
                        // compared with the target first.
                        if (!heldSkull.hasOwner()) {

                            String newSkullName = skullName.replace("%player%", clickedPlayer.getName());
                            String placeholderSkullName = plugin.replacePlaceholderAPI(clickedPlayer, newSkullName);
                            List<String> newSkullLore = skullLore;

                            // Lore placeholders resolve for the target when plugin.placeholders is
                            // on.
                            if (plugin.placeholders) newSkullLore = PlaceholderAPI.setPlaceholders(clickedPlayer, newSkullLore);

                            for (String lore : newSkullLore) {
                                changedLore.add(MessageUtil.color(lore.replace("%player%", clickedPlayer.getName()).replace("%date%", currentDate.format(dayClickedSkull))));
                            }

                            String newSwitchedHeadsVault = switchedHeadsVault.replace("%player%", clickedPlayer.getName());
                            String placeholderSwitchedHeadsVault = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsVault);

                            String newSwitchedHeadsLevels = switchedHeadsLevels.replace("%player%", clickedPlayer.getName());
                            String placeholderSwitchedHeadsLevels = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsLevels);

                            String newSwitchedHeadsTokens = switchedHeadsTokens.replace("%player%", clickedPlayer.getName());
                            String placeholderSwitchedHeadsTokens = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsTokens);

                            String newSwitchedHeadsItems = switchedHeadsItems.replace("%player%", clickedPlayer.getName());
                            String placeholderSwitchedHeadsItems = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsItems);

                            // Level shortfall, computed before the mode is known, for example 50 -
                            // 32 = 18.
                            String newNotEnoughLevels = notEnoughLevels.replace("%level%", addCommas ? formatter.format(skullCostLevel - player.getLevel()) : String.valueOf(skullCostLevel - player.getLevel()));

                            String newNotEnoughMoney = notEnoughMoney;

                            String newNotEnoughTokens = notEnoughTokens;

                            String newNotEnoughItems = notEnoughItems;

                            // Off-hand stack. On success one head is taken from here, not from the
                            // main hand.
                            @NonNull ItemStack skullHand = player.getInventory().getItemInOffHand();

                            // Same mode order as the main-hand path.
                            if (containsLevelOption) {

                                if (player.getLevel() >= skullCostLevel) {

                                    @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                    if (skull != null) {

                                        player.playSound(player.getLocation(), skullSound, 1, 1);
                                        player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsLevels));

                                        // New level is the start-of-click level minus the price.
                                        player.setLevel(playerLevel - skullCostLevel);

                                        new CooldownManager(player).startCooldown();

                                        Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                    }

                                    else {
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                        player.sendMessage(MessageUtil.color(fullInventory));
                                    }

                                } else {

                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                    player.sendMessage(MessageUtil.color(newNotEnoughLevels));
                                }

                            }

                            else if (Bukkit.getPluginManager().isPluginEnabled("Vault") && containsVaultOption) {

                                Economy eco = plugin.getEconomy();

                                // No Vault account means no head and no message.
                                if (eco.hasAccount(player)) {

                                    if (eco.has(player, skullCostVault)) {

                                        @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                        if (skull != null) {

                                            player.playSound(player.getLocation(), skullSound, 1, 1);
                                            player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsVault));

                                            // Withdrawn after the head was given.
                                            eco.withdrawPlayer(player, skullCostVault);

                                            new CooldownManager(player).startCooldown();

                                            Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                        }

                                        else {
                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                            player.sendMessage(MessageUtil.color(fullInventory));
                                        }

                                    } else {

                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                        // The double shortfall may carry a fraction, shown rounded
                                        // only when addCommas is on.
                                        newNotEnoughMoney = newNotEnoughMoney.replace("%money%", addCommas ? formatter.format(skullCostVault - eco.getBalance(player)) : String.valueOf(skullCostVault - eco.getBalance(player)));

                                        player.sendMessage(MessageUtil.color(newNotEnoughMoney));
                                    }

                                }

                            }

                            else if (Bukkit.getPluginManager().isPluginEnabled("TokenManager") && containsTokensOption) {

                                TokenManager tm = plugin.getTokenManager();

                                // An empty token balance ends the click with no message.
                                if (tm.getTokens(player).isPresent()) {

                                    if (tm.getTokens(player).getAsLong() >= skullCostTokens) {

                                        @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                        if (skull != null) {

                                            player.playSound(player.getLocation(), skullSound, 1, 1);
                                            player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsTokens));

                                            // Tokens are removed after the head was given.
                                            tm.removeTokens(player, skullCostTokens);

                                            new CooldownManager(player).startCooldown();

                                            Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                        }

                                        else {
                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                            player.sendMessage(MessageUtil.color(fullInventory));
                                        }

                                    } else {

                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                        // Token shortfall, the price minus the current long
                                        // balance.
                                        newNotEnoughTokens = newNotEnoughTokens.replace("%tokens%", addCommas ? formatter.format(skullCostTokens - tm.getTokens(player).getAsLong()) : String.valueOf(skullCostTokens - tm.getTokens(player).getAsLong()));

                                        player.sendMessage(MessageUtil.color(newNotEnoughTokens));
                                    }

                                }

                            }

                            else if (containsItemOption) {

                                // Template for the item price, matched by material and colored
                                // name.
                                @NonNull ItemStack removedItem = createItem(skullCostItemMaterial, skullCostItemName);

                                // Only the configured cost is taken from the inventory
                                removedItem.setAmount(skullCostItemAmount);

                                // Matching stacks anywhere in main storage add up toward the
                                // price.
                                if (getTotalItemCount(player, removedItem) >= skullCostItemAmount) {

                                    @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                    if (skull != null) {

                                        player.playSound(player.getLocation(), skullSound, 1, 1);
                                        player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsItems));

                                        // Removes the price from similar stacks, and the following
                                        // update refreshes the client.
                                        player.getInventory().removeItem(removedItem);
                                        player.updateInventory();

                                        new CooldownManager(player).startCooldown();

                                        Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                    }

                                    else {
                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                        player.sendMessage(MessageUtil.color(fullInventory));
                                    }

                                }

                                else {

                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                    // Shortfall text with the item type, name and missing amount
                                    // filled in.
                                    newNotEnoughItems = newNotEnoughItems.replace("%item-type%", MessageUtil.capitalizeFully(skullCostItemMaterial.name()).replace("_", " ")).replace("%item-name%", skullCostItemName).replace("%amount%", addCommas ? formatter.format(skullCostItemAmount - getTotalItemCount(player, removedItem)) : String.valueOf(skullCostItemAmount - getTotalItemCount(player, removedItem)));

                                    player.sendMessage(MessageUtil.color(newNotEnoughItems));
                                }

                            }

                        } else {
                            // Same UUID test as in the main-hand path. A head already owned by the
                            // target is refused.
                            if (heldSkull.getOwningPlayer().getUniqueId().equals(clickedPlayer.getUniqueId())) {

                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                player.sendMessage(MessageUtil.color(placeholderAlreadyOfPlayer));

                            } else if (!heldSkull.getOwningPlayer().getUniqueId().equals(clickedPlayer.getUniqueId())) {

                                // Owned off-hand head of someone else: name, lore and messages are
                                // rebuilt for the target as in the other branches.
                                String newSkullName = skullName.replace("%player%", clickedPlayer.getName());
                                String placeholderSkullName = plugin.replacePlaceholderAPI(clickedPlayer, newSkullName);
                                List<String> newSkullLore = skullLore;

                                // Same placeholder gate for lore.
                                if (plugin.placeholders) newSkullLore = PlaceholderAPI.setPlaceholders(clickedPlayer, newSkullLore);

                                for (String lore : newSkullLore) {
                                    changedLore.add(MessageUtil.color(lore.replace("%player%", clickedPlayer.getName()).replace("%date%", currentDate.format(dayClickedSkull))));
                                }

                                String newSwitchedHeadsVault = switchedHeadsVault.replace("%player%", clickedPlayer.getName());
                                String placeholderSwitchedHeadsVault = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsVault);

                                String newSwitchedHeadsLevels = switchedHeadsLevels.replace("%player%", clickedPlayer.getName());
                                String placeholderSwitchedHeadsLevels = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsLevels);

                                String newSwitchedHeadsTokens = switchedHeadsTokens.replace("%player%", clickedPlayer.getName());
                                String placeholderSwitchedHeadsTokens = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsTokens);

                                String newSwitchedHeadsItems = switchedHeadsItems.replace("%player%", clickedPlayer.getName());
                                String placeholderSwitchedHeadsItems = plugin.replacePlaceholderAPI(clickedPlayer, newSwitchedHeadsItems);

                                // Level shortfall for this branch, computed from the current
                                // level.
                                String newNotEnoughLevels = notEnoughLevels.replace("%level%", addCommas ? formatter.format(skullCostLevel - player.getLevel()) : String.valueOf(skullCostLevel - player.getLevel()));

                                String newNotEnoughMoney = notEnoughMoney;

                                String newNotEnoughTokens = notEnoughTokens;

                                String newNotEnoughItems = notEnoughItems;

                                // Off-hand stack, lowered by one on success.
                                @NonNull ItemStack skullHand = player.getInventory().getItemInOffHand();

                                // Same order again: levels, Vault, tokens, items.
                                if (containsLevelOption) {

                                    if (player.getLevel() >= skullCostLevel) {

                                        @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                        if (skull != null) {

                                            player.playSound(player.getLocation(), skullSound, 1, 1);
                                            player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsLevels));

                                            // Charges from the snapshot level.
                                            player.setLevel(playerLevel - skullCostLevel);

                                            new CooldownManager(player).startCooldown();

                                            Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                        }

                                        else {
                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                            player.sendMessage(MessageUtil.color(fullInventory));
                                        }

                                    } else {

                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                        player.sendMessage(MessageUtil.color(newNotEnoughLevels));
                                    }

                                }

                                else if (Bukkit.getPluginManager().isPluginEnabled("Vault") && containsVaultOption) {

                                    Economy eco = plugin.getEconomy();

                                    // No account means nothing happens.
                                    if (eco.hasAccount(player)) {

                                        if (eco.has(player, skullCostVault)) {

                                            @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                            if (skull != null) {

                                                player.playSound(player.getLocation(), skullSound, 1, 1);
                                                player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsVault));

                                                // The withdrawal follows the head being given.
                                                eco.withdrawPlayer(player, skullCostVault);

                                                new CooldownManager(player).startCooldown();

                                                Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                            }

                                            else {
                                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                                player.sendMessage(MessageUtil.color(fullInventory));
                                            }

                                        } else {

                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                            // Money shortfall as a double, formatted per
                                            // addCommas.
                                            newNotEnoughMoney = newNotEnoughMoney.replace("%money%", addCommas ? formatter.format(skullCostVault - eco.getBalance(player)) : String.valueOf(skullCostVault - eco.getBalance(player)));

                                            player.sendMessage(MessageUtil.color(newNotEnoughMoney));
                                        }

                                    }

                                }

                                else if (Bukkit.getPluginManager().isPluginEnabled("TokenManager") && containsTokensOption) {

                                    TokenManager tm = plugin.getTokenManager();

                                    // An empty token balance ends the click silently.
                                    if (tm.getTokens(player).isPresent()) {

                                        if (tm.getTokens(player).getAsLong() >= skullCostTokens) {

                                            @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                            if (skull != null) {

                                                player.playSound(player.getLocation(), skullSound, 1, 1);
                                                player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsTokens));

                                                // Tokens are removed after the head was given.
                                                tm.removeTokens(player, skullCostTokens);

                                                new CooldownManager(player).startCooldown();

                                                Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                            }

                                            else {
                                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                                player.sendMessage(MessageUtil.color(fullInventory));
                                            }

                                        } else {

                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);

                                            // Token shortfall, the price minus the balance.
                                            newNotEnoughTokens = newNotEnoughTokens.replace("%tokens%", addCommas ? formatter.format(skullCostTokens - tm.getTokens(player).getAsLong()) : String.valueOf(skullCostTokens - tm.getTokens(player).getAsLong()));

                                            player.sendMessage(MessageUtil.color(newNotEnoughTokens));
                                        }

                                    }

                                }

                                else if (containsItemOption) {

                                    // Template stack for the item price.
                                    @NonNull ItemStack removedItem = createItem(skullCostItemMaterial, skullCostItemName);

                                    // Only the configured cost is taken from the inventory
                                    removedItem.setAmount(skullCostItemAmount);

                                    // The summed matching count must reach the price.
                                    if (getTotalItemCount(player, removedItem) >= skullCostItemAmount) {

                                        @NonNull ItemStack skull = changePlayerSkull(player, skullHand, clickedPlayer, placeholderSkullName, (hasSkullLore ? changedLore : null));

                                        if (skull != null) {

                                            player.playSound(player.getLocation(), skullSound, 1, 1);
                                            player.sendMessage(MessageUtil.color(placeholderSwitchedHeadsItems));

                                            // Removes the configured amount, then the inventory is
                                            // resent.
                                            player.getInventory().removeItem(removedItem);
                                            player.updateInventory();

                                            new CooldownManager(player).startCooldown();

                                            Bukkit.getConsoleSender().sendMessage(MessageUtil.color(placeholderConversionSkullLog));
                                        }

                                        else {
                                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                            player.sendMessage(MessageUtil.color(fullInventory));
                                        }

                                    }

                                    else {

                                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                        // Fills type, name and missing amount, for example 24 when
                                        // 40 of 64 are held.
                                        newNotEnoughItems = newNotEnoughItems.replace("%item-type%", MessageUtil.capitalizeFully(skullCostItemMaterial.name()).replace("_", " ")).replace("%item-name%", skullCostItemName).replace("%amount%", addCommas ? formatter.format(skullCostItemAmount - getTotalItemCount(player, removedItem)) : String.valueOf(skullCostItemAmount - getTotalItemCount(player, removedItem)));

                                        player.sendMessage(MessageUtil.color(newNotEnoughItems));
                                    }

                                }

                            }
                        }
                    }

                    else {

                        // No-permission reply for the off-hand path, matching the main-hand one.
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                        player.sendMessage(MessageUtil.color(noPermission));
                    }

                }


            }
        }
    }

    /**
     * On a kick, a player's cooldown entry is cleared only when its time has run out. An active
     * cooldown is left in place here.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onKick (@NonNull PlayerKickEvent e) {

        @NonNull Player player = e.getPlayer();

        // hasCooldown is checked first, so the remaining time is read only for a player with an
        // entry. Each call builds a new CooldownManager for the player.
        if (new CooldownManager(player).hasCooldown() && new CooldownManager(player).getRemainingSeconds() <= 0) {
            new CooldownManager(player).removeCooldown();
        }

    }

    /**
     * Same cleanup as onKick, run on a normal quit.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(@NonNull PlayerQuitEvent e) {

        @NonNull Player player = e.getPlayer();

        // Entries with zero or fewer seconds left are removed. Others stay for CooldownManager to
        // report on the player's next click.
        if (new CooldownManager(player).hasCooldown() && new CooldownManager(player).getRemainingSeconds() <= 0) {
            new CooldownManager(player).removeCooldown();
        }

    }

}
