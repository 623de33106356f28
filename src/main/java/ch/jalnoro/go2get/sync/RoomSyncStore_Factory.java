/*
 * Builds RoomSyncStore instances for Dagger from six providers: the database and five DAOs for
 * lists, items, catalog, pending entries and sync state. get takes one value from each provider in
 * declaration order and hands all six to newInstance, which calls the constructor. create only
 * stores the providers, so nothing is built until get runs, and each get call builds a new store.
 */
package ch.jalnoro.go2get.sync;

import ch.jalnoro.go2get.data.db.Go2GetDatabase;
import ch.jalnoro.go2get.data.db.dao.CatalogDao;
import ch.jalnoro.go2get.data.db.dao.ItemDao;
import ch.jalnoro.go2get.data.db.dao.ListDao;
import ch.jalnoro.go2get.data.db.dao.PendingDao;
import ch.jalnoro.go2get.data.db.dao.SyncStateDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoomSyncStore_Factory implements Factory<RoomSyncStore> {
  private final Provider<Go2GetDatabase> dbProvider;

  private final Provider<ListDao> listDaoProvider;

  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<CatalogDao> catalogDaoProvider;

  private final Provider<PendingDao> pendingDaoProvider;

  private final Provider<SyncStateDao> syncStateDaoProvider;

  public RoomSyncStore_Factory(Provider<Go2GetDatabase> dbProvider,
      Provider<ListDao> listDaoProvider, Provider<ItemDao> itemDaoProvider,
      Provider<CatalogDao> catalogDaoProvider, Provider<PendingDao> pendingDaoProvider,
      Provider<SyncStateDao> syncStateDaoProvider) {
    this.dbProvider = dbProvider;
    this.listDaoProvider = listDaoProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.catalogDaoProvider = catalogDaoProvider;
    this.pendingDaoProvider = pendingDaoProvider;
    this.syncStateDaoProvider = syncStateDaoProvider;
  }

  @Override
  public RoomSyncStore get() {
    // Arguments follow the constructor's order: database, list, item, catalog, pending, then
    // sync-state DAO. The database and the DAOs come from separate providers, so they are supplied
    // side by side rather than derived from one another here.
    return newInstance(dbProvider.get(), listDaoProvider.get(), itemDaoProvider.get(), catalogDaoProvider.get(), pendingDaoProvider.get(), syncStateDaoProvider.get());
  }

  public static RoomSyncStore_Factory create(Provider<Go2GetDatabase> dbProvider,
      Provider<ListDao> listDaoProvider, Provider<ItemDao> itemDaoProvider,
      Provider<CatalogDao> catalogDaoProvider, Provider<PendingDao> pendingDaoProvider,
      Provider<SyncStateDao> syncStateDaoProvider) {
    return new RoomSyncStore_Factory(dbProvider, listDaoProvider, itemDaoProvider, catalogDaoProvider, pendingDaoProvider, syncStateDaoProvider);
  }

  /**
   * Lets a caller that already holds the database and all five DAOs build the store without any
   * provider, for example when wiring it by hand.
   */
  public static RoomSyncStore newInstance(Go2GetDatabase db, ListDao listDao, ItemDao itemDao,
      CatalogDao catalogDao, PendingDao pendingDao, SyncStateDao syncStateDao) {
    return new RoomSyncStore(db, listDao, itemDao, catalogDao, pendingDao, syncStateDao);
  }
}
