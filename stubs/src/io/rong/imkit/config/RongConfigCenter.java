// Stand-in for the RongCloud IM SDK (not served by any registry): the kit's settings for its screens.
package io.rong.imkit.config;

import android.net.Uri;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.conversation.messgelist.provider.GroupNotificationMessageItemProvider;
import io.rong.imkit.conversation.messgelist.provider.ImageMessageItemProvider;
import io.rong.imkit.conversation.messgelist.provider.TextMessageItemProvider;
import io.rong.imkit.conversation.messgelist.provider.UnknownMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongConfigCenter {
    private static ConversationConfig CONVERSATION = new ConversationConfig();
    private static ConversationListConfig CONVERSATION_LIST = new ConversationListConfig();
    private static FeatureConfig FEATURE = new FeatureConfig();
    private static GatheredConversationConfig GATHERED = new GatheredConversationConfig();

    /** Kit-internal (IMCenter.init): back to the kit's defaults. */
    public static void reset() {
        CONVERSATION = new ConversationConfig();
        CONVERSATION_LIST = new ConversationListConfig();
        FEATURE = new FeatureConfig();
        GATHERED = new GatheredConversationConfig();
    }

    public static ConversationConfig conversationConfig() {
        return CONVERSATION;
    }

    public static ConversationListConfig conversationListConfig() {
        return CONVERSATION_LIST;
    }

    public static FeatureConfig featureConfig() {
        return FEATURE;
    }

    public static GatheredConversationConfig gatheredConversationConfig() {
        return GATHERED;
    }

    /** The message list: item providers (the app's first, then the kit's) and click handling. */
    public static class ConversationConfig {
        private final List<BaseMessageItemProvider<?>> added = new ArrayList<>();
        private final List<BaseMessageItemProvider<?>> builtIn = new ArrayList<>();
        private final BaseMessageItemProvider<?> unknown = new UnknownMessageItemProvider();
        private ConversationClickListener conversationClickListener;

        ConversationConfig() {
            // This stub registers only three built-in providers, while RongCloud's config also has
            // providers for voice, file, recall notices and other kit messages. In this stub such
            // content matches no provider, so getMessageProvider returns the unknown item for it.
            builtIn.add(new TextMessageItemProvider());
            builtIn.add(new ImageMessageItemProvider());
            builtIn.add(new GroupNotificationMessageItemProvider());
        }

        /** One provider per class: adding one of a class already there replaces it. */
        public synchronized void addMessageProvider(BaseMessageItemProvider<?> provider) {
            if (!replace(added, provider.getClass(), provider)) {
                added.add(provider);
            }
        }

        public synchronized void replaceMessageProvider(Class<?> oldProviderClass, BaseMessageItemProvider<?> provider) {
            if (!replace(added, oldProviderClass, provider) && !replace(builtIn, oldProviderClass, provider)) {
                added.add(provider);
            }
        }

        private static boolean replace(List<BaseMessageItemProvider<?>> list, Class<?> type, BaseMessageItemProvider<?> provider) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getClass() == type) {
                    list.set(i, provider);
                    return true;
                }
            }
            return false;
        }

        public synchronized List<BaseMessageItemProvider<?>> getMessageProviders() {
            List<BaseMessageItemProvider<?>> all = new ArrayList<>(added);
            all.addAll(builtIn);
            return all;
        }

        /** The first provider that shows the content; the kit's "unsupported" item when none does. */
        public BaseMessageItemProvider<?> getMessageProvider(MessageContent content) {
            for (BaseMessageItemProvider<?> provider : getMessageProviders()) {
                if (content != null && provider.isItemViewType(content)) {
                    return provider;
                }
            }
            return unknown;
        }

        public void setConversationClickListener(ConversationClickListener listener) {
            conversationClickListener = listener;
        }

        public ConversationClickListener getConversationClickListener() {
            return conversationClickListener;
        }
    }

    public static class ConversationListConfig {
        private DataProcessor<Conversation> dataProcessor;
        private ConversationListBehaviorListener behaviorListener;

        public void setDataProcessor(DataProcessor<Conversation> processor) {
            dataProcessor = processor;
        }

        public DataProcessor<Conversation> getDataProcessor() {
            return dataProcessor;
        }

        public void setBehaviorListener(ConversationListBehaviorListener listener) {
            behaviorListener = listener;
        }

        public ConversationListBehaviorListener getBehaviorListener() {
            return behaviorListener;
        }
    }

    public static class FeatureConfig {
        private final Set<Conversation.ConversationType> readReceiptTypes = EnumSet.noneOf(Conversation.ConversationType.class);
        private boolean destructEnabled;

        /** Sent messages of these types show whether they were read; opening one of these conversations sends a read receipt. */
        public void enableReadReceipt(Conversation.ConversationType... types) {
            readReceiptTypes.clear();
            for (Conversation.ConversationType type : types) {
                readReceiptTypes.add(type);
            }
        }

        public boolean isReadReceiptType(Conversation.ConversationType type) {
            return readReceiptTypes.contains(type);
        }

        /** Offers burn-after-reading in private chats. */
        public void enableDestruct(boolean enabled) {
            destructEnabled = enabled;
        }

        public boolean isDestructEnabled() {
            return destructEnabled;
        }
    }

    /** Title and portrait of the single list entry a gathered type shows as. */
    public static class GatheredConversationConfig {
        private final Map<Conversation.ConversationType, Integer> titles = new EnumMap<>(Conversation.ConversationType.class);
        private final Map<Conversation.ConversationType, Uri> portraits = new EnumMap<>(Conversation.ConversationType.class);

        public void setConversationTitle(Conversation.ConversationType type, int titleResId) {
            titles.put(type, titleResId);
        }

        /** The title's string resource, or 0. */
        public int getConversationTitle(Conversation.ConversationType type) {
            Integer title = titles.get(type);
            return title == null ? 0 : title;
        }

        public void setGatherConversationPortrait(Conversation.ConversationType type, Uri portrait) {
            portraits.put(type, portrait);
        }

        public Uri getGatherConversationPortrait(Conversation.ConversationType type) {
            return portraits.get(type);
        }
    }
}
