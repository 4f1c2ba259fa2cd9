/*
 * Keeps one process-wide object that holds the group red packet, transfer and friend red packet
 * providers, so other classes can reach them without passing them around. The object is built
 * lazily on the first getInstance call. The three providers start as null and stay null until
 * RedPacketExtensionModule's constructor sets them.
 */
package cn.talreren.shop.plugin.redpacket;

/** 红包、转账 provider 管理 */
public class RedPacketContext {
    private RedPacketContext() {}
    /**
     * The nested holder class is initialised only on its first access, which gives lazy,
     * thread-safe creation of the single instance without explicit locking.
     */
    private static class SingletonHolder {
        static RedPacketContext sInstance = new RedPacketContext();
    }
    public static RedPacketContext getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Each setter replaces the previous provider, so constructing another RedPacketExtensionModule
     * overwrites these for every caller.
     */
    private IGroupRedPacketProvider iGroupRedPacketProvider;
    private ITransferProvider iTransferProvider;
    private IFriendRedPacketProvider iFriendRedPacketProvider;
    public IGroupRedPacketProvider getIGroupRedPacketProvider() { return iGroupRedPacketProvider;}
    public void setIGroupRedPacketProvider(IGroupRedPacketProvider iGroupRedPacketProvider) {this.iGroupRedPacketProvider = iGroupRedPacketProvider;}
    public ITransferProvider getITransferProvider() { return iTransferProvider;}
    public void setITransferProvider(ITransferProvider iTransferProvider) {this.iTransferProvider = iTransferProvider;}
    public IFriendRedPacketProvider getIFriendRedPacketProvider() { return iFriendRedPacketProvider;}
    public void setIFriendRedPacketProvider(IFriendRedPacketProvider iFriendRedPacketProvider) { this.iFriendRedPacketProvider = iFriendRedPacketProvider; }
}
