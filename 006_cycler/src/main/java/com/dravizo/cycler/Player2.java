package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The user's rider. Frames are always 70 by 82; the w and h arguments are ignored.
 */
public class Player2 extends Sprite {

    boolean active;// Активность
    int[] runFrames = {3, 4, 5, 6};// Кадры езды
    private int[] winFrames = {7, 8};// Кадры победы
    private int[] loseFrames = {9}; // Кадры поражения
    int[] startFrames = {0, 1, 2}; // Кадры старта
    /**
     * This is static, so it is shared by every Player2 and changed through slowDown() and
     * speedUp(), which keep it within 4 to 12.
     */
    private static int speed = 5;// Скорость

    public Player2(Image image, int w, int h) {
        super(image, 70, 82);
        this.active = true;
        reset();
    }

    public final void reset() {
        // Each level starts at 6 px per tick, not the initial 5.
        speed = 6;
        frameTick = 0; //Счётчик тиков анимации
        state = 0; //Состояние: 1 - старт, 2 - езда, 3 - финиш
        won = false; //Победа или нет
        setVisible(true);//Сделать видимым
        setFrameSequence(runFrames);//Указать анимационные кадры
        setFrame(0);//Первый кадр
        // Starts one frame width left of the screen, fully hidden.
        setPosition(-70, 317 + 71);// Начальная позиция
    }

    public final void draw(Graphics graphics, int cameraX) {
        if (!isVisible()) {
            return;
        }
        Gfx.drawRegion(graphics, this.image, frameX[frameSequence[frameIndex]], frameY[frameSequence[frameIndex]],
                frameWidth, frameHeight, x - cameraX, y);
    }

    public final void update() {
        if (!active)
            return;
        switch (state) {
            case 1: {
                // Стартовая анимация до последнего кадра
                if (frameIndex != frameSequence.length - 1) {
                    frameTick += 1;
                    // The start animation advances every third tick and holds on its last frame.
                    if (frameTick % 3 == 0) {
                        nextFrame();
                    }
                }
                break;
            }
            case 2: {
                nextFrame();
                move(speed, 0);
                break;
            }

        }
    }

    //Проверка финиша
    public final void checkFinish(int trackLength, boolean lost) {
        if (getState() == 3)
            return;
        // trackLength is in screens, and the finish is 74 px before its end. With 15
        // screens of 360 px that is x 5326.
        if (x >= trackLength * Gfx.screenWidth - 74) {
            frameTick = 0;
            int finishX = trackLength * Gfx.screenWidth - 74 + speed;
            setPosition(finishX, y);
            setState(3);
            // lost is true when enough opponents finished first.
            if (!lost) {
                won = true;//Флаг победы
                setFrameSequence(winFrames);//Указываем кадры победы
            } else {
                won = false;
                setFrameSequence(loseFrames);//Указываем кадр поражения
            }
        }
    }

    public static void slowDown() {
        speed--;
        if (speed < 4) {
            speed = 4;
        }
    }

    public static void speedUp() {
        speed++;
        if (speed > 12) {
            speed = 12;
        }
    }

}
