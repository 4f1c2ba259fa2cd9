/*
 * Declares storage access for transfer records: a lookup by user and transfer id answered through
 * a callback, an insert-or-update, and an integer status update tied to a user.
 */
package cn.talreren.shop.plugin.redpacket;

import cn.talreren.shop.db.entity.TransferEntity;

public interface ITransferProvider {

    interface ITransferEntityCallback {
        public void getTransferEntityCallback(TransferEntity transferEntity);
    }

    public void getTransferEntityProvider(String userId, String transferId, ITransferEntityCallback transferEntityCallback);

    public void insertOrUpdateTransferEntity(TransferEntity transferEntity);

    public void updateTransferEntityStatus(String transferId, int status, String userId);
}
