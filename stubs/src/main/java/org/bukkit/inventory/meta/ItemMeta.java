// Stand-in for the Paper server API's ItemMeta: an item's name, lore and display flags.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private boolean hideTooltip;
    private Boolean glint;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    /** The name as text; legacy "§" codes given to setDisplayName are kept. */
    public String getDisplayName() {
        return displayName == null ? "" : PlainTextComponentSerializer.plainText().serialize(displayName);
    }

    public void setDisplayName(String name) {
        // The text is not parsed, so displayName() holds the § codes literally; Paper turns them
        // into styles.
        this.displayName = name == null ? null : Component.text(name);
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<? extends Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        if (lore == null) return null;
        List<String> lines = new ArrayList<>();
        // Plain serialization drops the colours and styles of lore components; Paper gives legacy
        // § codes.
        for (Component line : lore) lines.add(PlainTextComponentSerializer.plainText().serialize(line));
        return lines;
    }

    public void setLore(List<String> lines) {
        if (lines == null) {
            this.lore = null;
            return;
        }
        this.lore = new ArrayList<>();
        for (String line : lines) lore.add(Component.text(line));
    }

    public boolean isHideTooltip() {
        return hideTooltip;
    }

    public void setHideTooltip(boolean hide) {
        this.hideTooltip = hide;
    }

    public boolean hasEnchantmentGlintOverride() {
        return glint != null;
    }

    public Boolean getEnchantmentGlintOverride() {
        return glint;
    }

    public void setEnchantmentGlintOverride(Boolean override) {
        this.glint = override;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + getDisplayName() + ",lore=" + getLore() + "}";
    }
}
