// 加载线程：在载入画面后台构建关卡
class LoaderThread extends Thread {
    GameCanvas game;

    LoaderThread(GameCanvas game) {
        this.game = game;
    }

    /**
     * Runs initGame off the caller's thread only when launched through start(), not run().
     */
    public void run() {
        game.initGame();
    }
}
