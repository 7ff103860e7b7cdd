package com.obrizo.questline;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.item.ModItems;
import com.obrizo.questline.item.ModTabs;
import com.obrizo.questline.skin.NetworkHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * Point d'entree du mod : enregistre items, onglet creatif, attachments et paquets sur le bus du mod.
 * Les evenements du jeu passent par les classes @EventBusSubscriber.
 */
@Mod("questline")
public class Questline {
    public static final Logger LOGGER = LoggerFactory.getLogger("Questline");

    public Questline(IEventBus modBus) {
        ModItems.register(modBus);
        ModTabs.register(modBus);
        Attachments.ATTACHMENT_TYPES.register(modBus);
        modBus.addListener(NetworkHandler::onRegister);
    }
}
