// Stand-in for the RongCloud IM SDK (not served by any registry): an emoticon tab of the input bar (the kit shows none).
package io.rong.imkit.conversation.extension.component.emoticon;

public interface IEmoticonTab {
}
