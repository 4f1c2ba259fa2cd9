/*
 * An empty class; unlike its neighbours it extends no ViewModel type.
 */
package cn.talreren.shop.plugin.redpacket.viewmodel;

public class RedPacketOpenDialogViewModel {
}
