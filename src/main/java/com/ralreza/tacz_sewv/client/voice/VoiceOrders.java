package com.ralreza.tacz_sewv.client.voice;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralreza.tacz_sewv.TaczSewv;
import com.ralreza.tacz_sewv.client.RadioCue;
import com.ralreza.tacz_sewv.client.RadioVoiceHud;
import com.ralreza.tacz_sewv.client.radial.OrderQueueClient;
import com.ralreza.tacz_sewv.client.radial.QuickCommandWheelScreen;
import com.ralreza.tacz_sewv.client.radial.WheelScope;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;
import com.ralreza.tacz_sewv.compat.voicechat.VoicechatCompat;
import com.ralreza.tacz_sewv.compat.vosk.VoskCompat;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.item.HandheldRadioItem;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.nekoyuni.SimpleEnemyMod.client.util.CommanderRayTrace;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.network.ModNetworking;
import net.nekoyuni.SimpleEnemyMod.network.packets.PacketIssueOrder;

/**
 * The voice-order manager: the microphone, the recogniser ticks, parsing with {@link VoiceOrderParser} and giving the parsed order.
 *
 * <p>Two ways to speak an order, one path behind both:
 * <ul>
 *   <li><b>Your radio</b> while transmitting on it, when {@code VOICE_ORDERS_ON_RADIO} is on.</li>
 *   <li><b>Push to talk</b> ({@link Keys#PUSH_TO_TALK}).</li>
 * </ul>
 *
 * <p>The microphone is borrowed from Simple Voice Chat when it offers one, and opened directly otherwise; the
 * language comes from the loaded {@link VoskCompat} model, falling back to the game setting.
 */
public final class VoiceOrders {
	private VoiceOrders() {
	}

	/** Push-to-talk, registered only when Vosk is present. */
	public static final class Keys {
		private Keys() {
		}

		public static final KeyMapping PUSH_TO_TALK = new KeyMapping(
				"key.tacz_sewv.voice_order",
				KeyConflictContext.IN_GAME,
				InputConstants.Type.KEYSYM,
				InputConstants.f_84822_.m_84873_(),
				"key.categories.tacz_sewv"
		);
	}

	/** Register the key only when dictation can run. */
	@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static final class Registration {
		private Registration() {
		}

		@SubscribeEvent
		public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
			// Without Vosk the key is never registered, so it never shows in the controls screen.
			if (VoskCompat.present()) event.register(Keys.PUSH_TO_TALK);
		}

		@SubscribeEvent
		public static void onClientSetup(FMLClientSetupEvent event) {
			if (VoskCompat.present()) VoskCompat.ensureModelDir();
		}
	}

	/**
	 * Runs every client tick: decides whether the recogniser should be listening and drives it.
	 */
	@Mod.EventBusSubscriber(modid = "tacz_sewv", value = Dist.CLIENT)
	public static final class Poll {
		private Poll() {
		}

		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// Only the END phase, so this runs once per tick. Nothing runs at all without Vosk.
			if (event.phase != TickEvent.Phase.END || !VoskCompat.present()) return;
			Minecraft mc = Minecraft.m_91087_();
			// Without a player there is nobody to give orders, so both triggers stay off.
			boolean enabled = ClientConfig.flag(ClientConfig.VOICE_ORDERS_ENABLED) && mc.f_91074_ != null;
			// The key only counts outside a screen.
			boolean key = enabled && mc.f_91080_ == null && Keys.PUSH_TO_TALK.m_90857_();
			boolean onRadio = enabled && ClientConfig.flag(ClientConfig.VOICE_ORDERS_ON_RADIO) && RadioVoiceHud.transmittingOnRadio(mc);
			// The session kind is only decided while the recogniser is idle, so it holds for the whole session.
			boolean active = VoskCompat.active();
			// A key press takes precedence: the session counts as a radio session only when the
			// radio alone started it.
			if (!active) radioSession = !key && onRadio;
			// Either trigger holds the recogniser open. Once both drop, tick is still driven while
			// it is active.
			boolean down = key || onRadio;
			cues(key);
			// Idle and not triggered: nothing to start or finish, but the session still gets the
			// key-up tick that lifts the block a failed or over-long session left.
			if (!down && !active) {
				VoskCompat.tick(false, grammar, 0f, VoiceOrders::openMic);
				return;
			}
			// This call also refreshes grammar, which must happen before tick reads it. With no
			// table for the language, the recogniser is not driven.
			if (phrases(mc) == null) return;
			VoskCompat.tick(down, grammar, (float) minConfidence(), VoiceOrders::openMic);
		}

		/**
		 * The click opens on the press and the squelch closes on the release. Only for a push-to-talk press, not for a
		 * radio session.
		 */
		private static void cues(boolean key) {
			// A radio session plays no cues. Clearing cueOpen keeps a later push-to-talk from
			// opening with a stale close.
			if (radioSession || !ClientConfig.flag(ClientConfig.VOICE_ORDERS_CUES)) {
				cueOpen = false;
				return;
			}
			boolean listening = VoskCompat.listening();
			// The open click waits until the recogniser reports listening, not just for the key
			// press.
			if (!cueOpen && key && listening) {
				RadioCue.click(1f);
				cueOpen = true;
			} else if (cueOpen && (!key || !listening)) {
				RadioCue.click(0.8f);
				RadioCue.squelch(0.35f);
				cueOpen = false;
			}
		}
	}

	/** Borrow Simple Voice Chat's microphone when it offers one, open our own device when it does not. */
	private static MicSource openMic() {
		// Simple Voice Chat's source wins whenever it returns one, and the configured device is
		// then ignored.
		MicSource svc = VoicechatCompat.orderMic();
		if (svc != null) return svc;
		// The config may not be readable yet; fall back to the default device.
		String device;
		try {
			device = ClientConfig.VOICE_ORDERS_MIC_DEVICE.get();
		} catch (Throwable t) {
			// Empty text makes JavaSoundMic use the system default.
			device = "";
		}
		return new JavaSoundMic(device);
	}

	/**
	 * Whether outgoing voice should be muted: while the recogniser is active on a push-to-talk session, unless transmitting
	 * orders is enabled.
	 */
	public static boolean muteOutgoing() {
		// Radio sessions are never muted here, only push-to-talk ones.
		return VoskCompat.active() && !radioSession && !ClientConfig.flag(ClientConfig.VOICE_ORDERS_TRANSMIT);
	}

	/**
	 * A dictated line from the recogniser. {@code silent} selects the message naming {@code device} when nothing was heard.
	 */
	public static void onHeard(String heard, String device, boolean silent) {
		Minecraft mc = Minecraft.m_91087_();
		VoicePhrases phrases = phrases(mc);
		// Without a player or a phrase table, the line is dropped with no message.
		if (mc.f_91074_ == null || phrases == null) return;
		VoiceOrderParser.Result r = VoiceOrderParser.parse(phrases, heard);
		TaczSewv.LOGGER.info("Voice orders: '{}' parsed {} {} scope={} aimed={}", heard, r.status(), r.pipelineId(), r.scope(), r.aimed());
		switch (r.status()) {
			case EMPTY -> {
				show(silent
						? I18n.m_118938_("hud.tacz_sewv.voice.silent", device)
						: I18n.m_118938_("hud.tacz_sewv.voice.empty"), false);
			}
			case UNKNOWN -> show(I18n.m_118938_("hud.tacz_sewv.voice.unknown", heard), false);
			case AMBIGUOUS -> show(I18n.m_118938_("hud.tacz_sewv.voice.ambiguous", heard), false);
			case OK -> give(mc.f_91074_, r, heard);
		}
	}

	/**
	 * The microphone cannot work -- there is no model, no microphone could be opened, or the recogniser failed.
	 */
	public static void onNotice(Notice notice) {
		String key = switch (notice) {
			case NO_MODEL -> "hud.tacz_sewv.voice.no_model";
			case NO_MIC -> "hud.tacz_sewv.voice.no_mic";
			case FAILED -> "hud.tacz_sewv.voice.failed";
		};
		show(I18n.m_118938_(key), false);
	}

	public enum Notice {NO_MODEL, NO_MIC, FAILED}

	/** Range of the crosshair pick for an aimed attack. */
	private static final double ATTACK_PICK_RANGE = 128.0;

	/**
	 * Carry the parsed order out through the same dispatch the command wheel uses.
	 */
	private static void give(Player player, VoiceOrderParser.Result r, String heard) {
		String id = r.pipelineId();
		String label = QuickCommandRegistry.labelKey(id);

		// Who before anything else: a scope that names nobody must not fire an order.
		if (!VoiceScope.apply(r.scope())) {
			show(I18n.m_118938_("hud.tacz_sewv.voice.nobody", heard), false);
			return;
		}

		// Support orders need a radio that can call.
		if (QuickCommandRegistry.supportSettings(id, 0) != null) {
			if (!HandheldRadioItem.canCall(player)) {
				show(I18n.m_118938_("hud.tacz_sewv.voice.no_radio"), false);
				return;
			}
			// The delay is seeded only once the radio check has passed.
			QuickCommandWheelScreen.seedSupportDelay(player);
		}

		if (QuickCommandRegistry.isFormationPipeline(id)) {
			QuickCommandWheelScreen.matchFormationFilter(WheelScope.units(id, null));
		}

		// The aim is read the way the wheel reads it.
		QuickCommandWheelScreen.Aim aim = QuickCommandWheelScreen.captureAim();
		// An aimed attack needs an entity under the crosshair; without one it is refused rather than run blind.
		Entity target = r.aimed() && "quick_attack".equals(id) ? CommanderRayTrace.rayTraceEntity(player, ATTACK_PICK_RANGE) : null;
		// Only an aimed quick_attack ray-traces. Other aimed orders never look for an entity.
		if (r.aimed() && "quick_attack".equals(id) && target == null) {
			show(I18n.m_118938_("hud.tacz_sewv.voice.no_target"), false);
			return;
		}

		// An aimed move goes to the block under the crosshair, an aimed attack to the target; anything else as the wheel sends it.
		boolean fired;
		// An aimed move with no block under the crosshair falls through to the wheel's dispatch.
		if (r.aimed() && "quick_move".equals(id) && aim.block() != null) fired = moveTo(id, label, aim.block());
		else if (target != null) fired = attack(id, label, target);
		else fired = QuickCommandWheelScreen.dispatch(id, label, aim);

		TaczSewv.LOGGER.info("Voice orders: {} {}", id, fired ? "given" : "refused");
		if (fired) {
			show(I18n.m_118938_("hud.tacz_sewv.voice.heard", I18n.m_118938_(label), heard), true);
			// Acknowledge with a UI sound on our own client.
			Minecraft.m_91087_().m_91106_().m_120367_(
					SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.2f)
			);
		} else {
			show(I18n.m_118938_("hud.tacz_sewv.voice.rejected", heard), false);
		}
	}

	/** Every unit in scope is told to move to the block above the one aimed at. */
	private static boolean moveTo(String id, String label, BlockPos block) {
		List<Integer> units = WheelScope.units(id, null);
		// With no units in scope nothing is sent, and the order counts as refused.
		if (units.isEmpty()) return false;
		net.minecraft.world.phys.Vec3 dest = Vec3.m_82539_(block.m_7494_());
		return bracketed(id, label, units, () -> {
			for (int unit : units) {
				ModNetworking.CHANNEL.sendToServer(new PacketIssueOrder(unit, OrderType.MOVE_TO_POSITION, dest, 0, -1));
			}
		});
	}

	/** Every unit in scope is told to attack the target entity. */
	private static boolean attack(String id, String label, Entity target) {
		List<Integer> units = WheelScope.units(id, null);
		if (units.isEmpty()) return false;
		return bracketed(id, label, units, () -> {
			for (int unit : units) {
				ModNetworking.CHANNEL.sendToServer(new PacketIssueOrder(unit, OrderType.ATTACK_THAT_TARGET, net.minecraft.world.phys.Vec3.f_82478_, 0, target.m_19879_()));
			}
		});
	}

	/** Wraps the send in the order queue's begin/end when the order is queueable. */
	private static boolean bracketed(String id, String label, List<Integer> units, Runnable send) {
		boolean queued = OrderQueueClient.queueable(id);
		// begin precedes the sends and endOrAwaitPick follows them, so the queue brackets exactly
		// this order's packets.
		if (queued) OrderQueueClient.begin(id, label, units);
		send.run();
		if (queued) OrderQueueClient.endOrAwaitPick();
		// Always true: once units were found, the send counts as given.
		return true;
	}

	// ---- The transcript ----

	/** How long the last line stays on screen once dictation has shut off. */
	private static final long LINE_MS = 3_500;
	/** The phrase table for {@link #tableLang}. */
	@Nullable private static VoicePhrases table;
	private static String tableLang = "";
	/**
	 * An empty JSON array until a phrase table loads.
	 */
	private static String grammar = "[]";
	@Nullable private static String line;
	private static boolean lineOk;
	private static long lineAt;
	/**
	 * Set only while the recogniser is idle. It is volatile, so any thread calling muteOutgoing
	 * sees the latest value.
	 */
	private static volatile boolean radioSession;
	private static boolean cueOpen;

	private static void show(String text, boolean ok) {
		line = text;
		lineOk = ok;
		// Wall-clock time of the line, which hudLine compares against LINE_MS.
		lineAt = System.currentTimeMillis();
	}

	/**
	 * What the captions should read right now -- the partial result while the recogniser is active, else the last line until
	 * {@link #LINE_MS} lets it go. Null once there is nothing worth saying.
	 */
	@Nullable
	public static String hudLine() {
		if (!VoskCompat.present() || !ClientConfig.flag(ClientConfig.VOICE_ORDERS_TRANSCRIPT)) return null;
		if (VoskCompat.active()) {
			// The running guess shows the microphone works at all.
			String partial = VoskCompat.partial();
			// An empty partial shows the listening text, so the caption never goes blank while
			// active.
			return partial.isEmpty() ? I18n.m_118938_("hud.tacz_sewv.voice.listening") : partial;
		}
		if (line == null) return null;
		// A line shown at 10 000 ms is hidden from 13 500 ms onward.
		if (System.currentTimeMillis() - lineAt >= LINE_MS) return null;
		return line;
	}

	/** Whether the recogniser is active or the last shown line was a given order. */
	public static boolean hudLive() {
		return VoskCompat.active() || lineOk;
	}

	// ---- Phrases & grammar ----

	/**
	 * The phrase table for the language of the loaded model -- {@link VoicePhrases#langOfModel} reads it off the model name --
	 * or for the game language when that gives none.
	 */
	@Nullable
	private static VoicePhrases phrases(Minecraft mc) {
		String modelLang = VoicePhrases.langOfModel(VoskCompat.modelName());
		// The loaded model's language wins over the game language.
		String lang = modelLang != null ? modelLang : mc.m_91102_().m_264236_();
		// The table is reloaded only when the language changes. A null table is retried on every
		// call.
		if (table == null || !lang.equals(tableLang)) {
			table = VoicePhrases.load(lang);
			tableLang = lang;
			// Kept in step with the table, so the grammar always belongs to the current language.
			grammar = table == null ? "[]" : table.grammarJson();
		}
		return table;
	}

	private static double minConfidence() {
		try {
			// Any failure, including a value that is not a Double, gives 0.5.
			return ClientConfig.VOICE_ORDERS_MIN_CONFIDENCE.get();
		} catch (Throwable t) {
			return 0.5;
		}
	}
}
