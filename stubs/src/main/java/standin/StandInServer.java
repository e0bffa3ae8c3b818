// Stand-in for a Minecraft server (and its plug-in manager, services manager and scheduler): loads plug-ins
// through their plugin.yml, registers their commands, dispatches commands and events, and lets players join.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {

	private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
	}

	private record Task(Plugin plugin, Runnable task, long dueTick) {
	}

	private final File pluginsFolder;
	private final StandInConsole console = new StandInConsole();
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastTaskId;

	/**
	 * A server whose plug-ins keep their data in folder/plugins/&lt;name&gt;/; it becomes Bukkit's server.
	 */
	public StandInServer(File folder) {
		this.pluginsFolder = new File(folder, "plugins");
		Bukkit.setServer(this);
	}

	/**
	 * Loads the plug-in jar through its plugin.yml, in a class loader of its own.
	 */
	public JavaPlugin loadPlugin(File jar) throws IOException, ReflectiveOperationException {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		return loadPlugin(loader.findResource("plugin.yml"), loader);
	}

	/**
	 * Loads the plug-in whose plugin.yml is on the class loader's classpath, as tests do.
	 */
	public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
		return loadPlugin(loader.getResource("plugin.yml"), loader);
	}

	private JavaPlugin loadPlugin(URL pluginYml, ClassLoader loader) throws IOException, ReflectiveOperationException {
		try (InputStream in = pluginYml.openStream()) {
			return loadPlugin(new PluginDescriptionFile(in), loader);
		}
	}

	/**
	 * Creates the described main class and registers the commands the description declares.
	 */
	public JavaPlugin loadPlugin(PluginDescriptionFile description, ClassLoader loader) throws ReflectiveOperationException {
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
		for (String name : description.getCommands().keySet()) {
			commands.put(name.toLowerCase(), new PluginCommand(name, plugin) {
			});
		}
		plugins.put(description.getName(), plugin);
		return plugin;
	}

	/**
	 * A player who joins by name, with a UUID of its own.
	 */
	public StandInPlayer join(String name) {
		return new StandInPlayer(name, UUID.randomUUID());
	}

	@Override
	public StandInConsole getConsoleSender() {
		return console;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/**
	 * Runs a command line such as "switcheroo reload", without its slash; false for an unknown
	 * command.
	 */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = getPluginCommand(words[0]);
		return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/**
	 * What the command's tab completer offers for a partly typed line, such as "switcheroo re".
	 */
	public List<String> tabComplete(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ", -1);
		return getPluginCommand(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public boolean isPluginEnabled(String name) {
		return plugins.containsKey(name) && plugins.get(name).isEnabled();
	}

	@Override
	public void enablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(true);
	}

	/**
	 * Calls onDisable, then drops the plug-in's listeners.
	 */
	@Override
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
		handlers.removeIf(handler -> handler.plugin() == plugin);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				method.setAccessible(true);
				handlers.add(new Handler(plugin, listener, method, annotation));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
	}

	/**
	 * Calls each handler whose parameter fits the event, from LOWEST to MONITOR priority; a handler
	 * that ignores cancelled events is skipped once the event is cancelled. What a handler throws is
	 * thrown on.
	 */
	@Override
	public void callEvent(Event event) {
		for (Handler handler : new ArrayList<>(handlers)) {
			boolean cancelled = event instanceof Cancellable && ((Cancellable) event).isCancelled();
			if (handler.method().getParameterTypes()[0].isInstance(event) && !(cancelled && handler.annotation().ignoreCancelled())) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to "
							+ handler.plugin().getName(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@Override
	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
		services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(plugin, task, currentTick + delay));
		return ++lastTaskId;
	}

	@Override
	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin() == plugin);
	}

	/**
	 * Moves the server on one tick, and runs the tasks that are then due.
	 */
	public void tick() {
		currentTick++;
		List<Task> due = tasks.stream().filter(task -> task.dueTick() <= currentTick).toList();
		tasks.removeAll(due);
		due.forEach(task -> task.task().run());
	}
}
